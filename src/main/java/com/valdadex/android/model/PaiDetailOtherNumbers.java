/*
 * Holds the like, favourite and comment counts of a post as strings.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class PaiDetailOtherNumbers implements Serializable {
    public String likenum;
    public String favnum;
    public String commentnum;

}
