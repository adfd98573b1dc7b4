// Stand-in for the Facebook SDK's com.facebook.share.Sharer (the SDK can't reach Facebook here):
// the result of a share.
package com.facebook.share;

/**
 * Something that shares content; Result is what a successful share gives back.
 */
public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
