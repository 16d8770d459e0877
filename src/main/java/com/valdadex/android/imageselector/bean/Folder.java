/*
 * Groups Image objects under one folder name, building the image list lazily as images with a
 * non-empty path are added.
 */
package com.valdadex.android.imageselector.bean;

import com.valdadex.android.imageselector.utils.StringUtils;

import java.util.ArrayList;

/**
 * 图片文件夹
 */
public class Folder {

    private String name;
    /**
     * Stays null after the one-argument constructor until addImage accepts its first image, so
     * getImages can return null.
     */
    private ArrayList<Image> images;

    public Folder(String name) {
        this.name = name;
    }

    public Folder(String name, ArrayList<Image> images) {
        this.name = name;
        this.images = images;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public void addImage(Image image){
        if(image==null){
            return;
        }
        // Null images and images whose path is null or empty are dropped without error.
        if(StringUtils.isNotEmpty(image.getPath())){
            if(images==null){
                images=new ArrayList<>();
            }
            images.add(image);
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Folder{" +
                "name='" + name + '\'' +
                ", images=" + images +
                '}';
    }
}
