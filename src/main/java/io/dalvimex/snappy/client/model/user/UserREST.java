package io.dalvimex.snappy.client.model.user;

/**
 * The signed-in user. Members are charged the member price of attribute values.
 */
public class UserREST {
    String id;
    public String name;
    public boolean member;

    public String getId() {
        return id;
    }
}
