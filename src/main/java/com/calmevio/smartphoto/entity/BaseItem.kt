/*
 * Holds one list row's icon with either a title resource id or text content; anything a
 * constructor omits stays 0 or empty.
 */
package com.calmevio.smartphoto.entity

class BaseItem{
    var iconResId: Int = 0
    var titleResId: Int = 0

    var title: String = ""

    var content: String = ""
    var rightContent: String = ""

    constructor(iconResId: Int, titleResId: Int) {
        this.iconResId = iconResId
        this.titleResId = titleResId
    }

    constructor(iconResId: Int, content: String) {
        this.iconResId = iconResId
        this.content = content
    }

    /**
     * Only this constructor fills rightContent; the others leave it empty.
     */
    constructor(iconResId: Int, content: String, rightContent: String) {
        this.iconResId = iconResId
        this.content = content
        this.rightContent = rightContent
    }
}
