/*
 * What a provider's sign-in gives: the provider's login type, the user id, the provider token,
 * the email and, attached through UpdateBuilder, the refresh token.
 */
package com.callalin.platform.auth.model;

public class NXPProviderAuthenticationInfo {
    private final int loginType;
    private final String id;
    private final char[] token;
    private final String email;
    private String refreshToken;

    public NXPProviderAuthenticationInfo(final int loginType, final String id, final char[] token, final String email) {
        this.loginType = loginType;
        this.id = id;
        this.token = token;
        this.email = email;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getId() {
        return id;
    }

    public char[] getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Copies an info and sets what the provider adds to it; the original stays as it was.
     */
    public static class UpdateBuilder {
        private final NXPProviderAuthenticationInfo info;

        public UpdateBuilder(final NXPProviderAuthenticationInfo base) {
            info = new NXPProviderAuthenticationInfo(base.loginType, base.id, base.token, base.email);
            info.refreshToken = base.refreshToken;
        }

        public UpdateBuilder setRefreshToken(final String refreshToken) {
            info.refreshToken = refreshToken;
            return this;
        }

        public NXPProviderAuthenticationInfo build() {
            return info;
        }
    }
}
