/*
 * Holds unread counts per message group. Each getter caps its count at 99 for display, while
 * hasMainIcon tests the raw, uncapped fields.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class MsgNumberModel implements Serializable
{
    private int getMaxInt(int i)
    {
        // For example, 150 gives 99 and 5 gives 5; negative counts pass through unchanged.
        if (i > 99) return 99;
        return i;
    }

    public int aboutusers;

    public int getAboutusers()
    {
        return getMaxInt(aboutusers);
    }

    public int comment;

    public int getComment()
    {
        return getMaxInt(comment);
    }

    public int other;

    public int getOther()
    {
        return getMaxInt(other);
    }

    public boolean hasMainIcon()
    {
        return system > 0 || privately > 0 || aboutusers > 0 || comment > 0 || other > 0;
    }

    public int privately;

    public int getPrivately()
    {
        return getMaxInt(privately);
    }

    public int system;

    public int getSystem()
    {
        return getMaxInt(system);
    }
}
