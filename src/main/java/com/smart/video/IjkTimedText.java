/*
 * Holds one timed-text item as a pair of its bounding rectangle and its string. Neither value can
 * be changed after construction.
 */
package com.smart.video;

import android.graphics.Rect;

public final class IjkTimedText
{
    private Rect mTextBounds = null;
    private String mTextChars = null;

    /**
     * Stores both references exactly as given; either one may be null.
     */
    public IjkTimedText(Rect bounds, String text)
    {
        mTextBounds = bounds;
        mTextChars = text;
    }

    public Rect getBounds()
    {
        return mTextBounds;
    }

    public String getText()
    {
        return mTextChars;
    }
}
