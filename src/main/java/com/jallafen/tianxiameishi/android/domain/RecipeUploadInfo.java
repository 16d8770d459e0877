/*
 * Serializable holder for a recipe upload. Client info, name, cover, mood, cuisine, technics,
 * cookers, during and tips are kept as text, and three lists of string maps (supplies1, supplies,
 * steps) each start empty.
 */
package com.jallafen.tianxiameishi.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class RecipeUploadInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String cover;
    public String name;
    public String version;
    public String os;
    public String type;
    public String device;
    public String mood;
    public ArrayList<HashMap<String, String>> supplies1 = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> supplies = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> steps = new ArrayList<HashMap<String, String>>();
    public String cuisine;
    public String technics;
    public String cookers;
    public String during;
    public String tips;

}
