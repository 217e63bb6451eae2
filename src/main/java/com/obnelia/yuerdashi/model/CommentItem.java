package com.obnelia.yuerdashi.model;

/**
 * One reply line under a comment: from answers to (to is empty for a reply to the comment itself).
 */
public class CommentItem {

    private int commentId;//回复id
    private String from;//回复人
    /**
     * May be empty or null; from and to are names as text, not ids.
     */
    private String to;//被回复人
    private String content;//回复内容

    public int getCommentId() {
        return commentId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getContent() {
        return content;
    }
}
