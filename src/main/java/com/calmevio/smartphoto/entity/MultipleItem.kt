/*
 * Describes one row of a multi-type list: getItemType returns the type fixed at construction,
 * which the adapter library uses to choose the row layout. Each constructor sets a different mix
 * of resource ids (titleId, contentId, descId) and text (title, content, desc, ext), and whatever
 * it skips stays 0 or empty. Which fields hold data therefore depends on the constructor chosen,
 * so the binding code for a type must read the fields that type's constructor fills.
 */
package com.calmevio.smartphoto.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

class MultipleItem : MultiItemEntity {
    /**
     * Private and immutable, so a row cannot change type after creation; every constructor must
     * assign it.
     */
    private val itemType: Int
    override fun getItemType() = itemType
    var titleId: Int = 0
    var contentId: Int = 0
    var descId:Int = 0

    /**
     * No constructor sets this; it stays false until assigned directly.
     */
    var isEnabled: Boolean = false

    var title: String = ""
    var content: String = ""
    var desc :String = ""
    var ext:String = ""


    constructor(itemType: Int, titleId: Int, contentId: Int) {
        this.itemType = itemType
        this.titleId = titleId
        this.contentId = contentId
    }

    constructor(itemType: Int, titleId: Int, contentId: Int, descId: Int, title: String) {
        this.itemType = itemType
        this.titleId = titleId
        this.contentId = contentId
        this.descId = descId
        this.title = title
    }

    constructor(itemType: Int, titleId: Int, contentId: Int, descId: Int, title: String, content:String) {
        this.itemType = itemType
        this.titleId = titleId
        this.contentId = contentId
        this.descId = descId
        this.title = title
        this.content = content
    }
    constructor(itemType: Int, titleId: Int, contentId: Int, descId: Int,title : String, content: String, desc : String) {
        this.itemType = itemType
        this.titleId = titleId
        this.contentId = contentId
        this.descId = descId
        this.title = title
        this.content = content
        this.desc = desc
    }

    constructor(itemType: Int, titleId: Int, contentId: Int, descId: Int,title : String, content: String, desc : String,ext:String) {
        this.itemType = itemType
        this.titleId = titleId
        this.contentId = contentId
        this.descId = descId
        this.title = title
        this.content = content
        this.desc = desc
        this.ext = ext
    }

    constructor(itemType: Int, titleId: Int, contentId: Int, title : String) {
        this.itemType = itemType
        this.titleId = titleId
        this.contentId = contentId
        this.title = title
    }
    constructor(itemType: Int, titleId: Int, contentId: Int, title : String,content:String) {
        this.itemType = itemType
        this.titleId = titleId
        this.contentId = contentId
        this.title = title
        this.content = content
    }

    /**
     * Has the same arity as the descId form above it; a String fourth argument selects this one
     * and leaves descId at 0.
     */
    constructor(itemType: Int, titleId: Int, contentId: Int, title : String, content: String, desc : String) {
        this.itemType = itemType
        this.titleId = titleId
        this.contentId = contentId
        this.title = title
        this.content = content
        this.desc = desc
    }

    /**
     * Overloads are picked by argument types: MultipleItem(1, 7, "a") lands here and sets
     * titleId=7, while MultipleItem(1, "a", 7) picks the (itemType, title, contentId) form and
     * sets contentId=7. Swapping the argument order therefore changes which id is stored.
     */
    constructor(itemType: Int, titleId: Int,title: String) {
        this.itemType = itemType
        this.titleId = titleId
        this.title = title
    }

    constructor(itemType: Int, titleId: Int,title: String,content:String,desc:String) {
        this.itemType = itemType
        this.titleId = titleId
        this.title = title
        this.content = content
        this.desc = desc
    }

    constructor(itemType: Int,title: String) {
        this.itemType = itemType
        this.title = title
    }

    constructor(itemType: Int,title: String,contentId:Int) {
        this.itemType = itemType
        this.contentId = contentId
        this.title = title

    }
    constructor(itemType: Int,title: String,content:String) {
        this.itemType = itemType
        this.title = title
        this.content = content
    }
    /**
     * The only text-only form that fills ext; all resource ids stay 0.
     */
    constructor(itemType: Int,title: String,content:String,desc:String,ext:String) {
        this.itemType = itemType
        this.title = title
        this.content = content
        this.desc = desc
        this.ext = ext
    }
}
