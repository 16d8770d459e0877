/*
 * Holds one comment draft as a plain Serializable record whose public fields can be read and
 * written directly or through the matching getters and setters. No serialVersionUID is declared,
 * so Java derives one from the class shape and changing its fields breaks reading previously
 * serialized copies.
 */
package com.valdadex.android.db;

import java.io.Serializable;

public class CommentDraftDB implements Serializable {
    /**
     * Boxed Long, so it can be null, unlike a primitive.
     */
    public Long id;
    public String message;
    public String imagePath;
    public String aboutusers;
    public String detailsId;
    public String commentId; // 评论ID
    public String type;

    /**
     * Copies every argument as given, with no null or format checks; five adjacent String
     * parameters mean swapped arguments still compile.
     */
    public CommentDraftDB(Long id, String message, String imagePath,
            String aboutusers, String detailsId, String commentId, String type) {
        this.id = id;
        this.message = message;
        this.imagePath = imagePath;
        this.aboutusers = aboutusers;
        this.detailsId = detailsId;
        this.commentId = commentId;
        this.type = type;
    }

    /**
     * Leaves every field null.
     */
    public CommentDraftDB() {
    }

    public String getAboutusers() {
        return aboutusers;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getDetailsId() {
        return detailsId;
    }

    public Long getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public void setAboutusers(String aboutusers) {
        this.aboutusers = aboutusers;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setDetailsId(String detailsId) {
        this.detailsId = detailsId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type) {
        this.type = type;
    }
}
