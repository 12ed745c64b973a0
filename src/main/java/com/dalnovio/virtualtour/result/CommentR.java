/*
 * Result holder adding a list of CommentRemote entries to BaseR's counts and code strings; the
 * list reference is stored as passed in.
 */
package com.dalnovio.virtualtour.result;

import com.dalnovio.datastruct.remote.CommentRemote;

import java.util.List;

public class CommentR extends BaseR {

	private static final long serialVersionUID = 1L;

	private List<CommentRemote> commentRemoteList;

	public List<CommentRemote> getCommentRemoteList() {
		return commentRemoteList;
	}

	public void setCommentRemoteList(List<CommentRemote> commentRemoteList) {
		this.commentRemoteList = commentRemoteList;
	}

}
