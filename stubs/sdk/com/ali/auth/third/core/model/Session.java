// Stand-in for the sign-in SDK's Session: the signed-in user's nick, avatar URL and open id.
package com.ali.auth.third.core.model;

public class Session {
    public String nick;
    public String avatarUrl;
    public String openId;

    @Override
    public String toString() {
        return "Session{nick=" + nick + ", avatarUrl=" + avatarUrl + ", openId=" + openId + "}";
    }
}
