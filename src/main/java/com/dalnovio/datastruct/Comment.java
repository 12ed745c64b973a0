/*
 * Adds nothing to CommentRemote, so it carries exactly that class's state.
 */
package com.dalnovio.datastruct;

import com.dalnovio.datastruct.remote.CommentRemote;

/**
 * 评论，旧名：即 CommentRemote
 */
public class Comment extends CommentRemote {

	private static final long serialVersionUID = 1L;

}
