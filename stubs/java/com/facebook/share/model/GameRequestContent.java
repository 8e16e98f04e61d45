// Stand-in for the Facebook SDK class GameRequestContent, for this project's runs and tests.
package com.facebook.share.model;

public final class GameRequestContent {

    public enum ActionType {
        SEND, ASKFOR, TURN
    }

    /**
     * The SDK class exposes these values through getters such as getMessage(), but this stub
     * stores them without any getters.
     */
    private final String message;
    private final String title;
    private final String objectId;
    private final String data;
    private final ActionType actionType;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        title = builder.title;
        objectId = builder.objectId;
        data = builder.data;
        actionType = builder.actionType;
    }

    public static class Builder {

        private String message;
        private String title;
        private String objectId;
        private String data;
        private ActionType actionType;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
