/*
 * Holds a user's profile record as plain fields, read and written through matching getters and
 * setters that store whatever they are given, with no checks or side effects.
 */
package com.talrara.drawing.classes;

public final class HqUserInfo extends HqObject{
    private int Gender;
    private int Id;
    private int Works;
    private int Follows;
    private int Followers;
    private boolean isFollow;
    /**
     * HeadIcon and NickName start as empty strings, so their getters return non-null values until
     * a setter is passed null.
     */
    private String HeadIcon = "";
    private String NickName = "";


    public int getFollowers() {
        return Followers;
    }

    public int getFollows() {
        return Follows;
    }

    public int getGender() {
        return Gender;
    }

    public String getHeadIcon() {
        return HeadIcon;
    }

    public int getId() {
        return Id;
    }

    public String getNickName() {
        return NickName;
    }

    public int getWorks() {
        return Works;
    }

    public boolean isFollow() {
        return isFollow;
    }

    /**
     * This is the setter for the isFollow flag, following the bean naming for a boolean:
     * isFollow() reads it and setFollow writes it.
     */
    public void setFollow(boolean follow) {
        isFollow = follow;
    }

    public void setFollowers(int followers) {
        Followers = followers;
    }

    public void setFollows(int follows) {
        Follows = follows;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

    public void setHeadIcon(String headIcon) {
        HeadIcon = headIcon;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public void setWorks(int works) {
        Works = works;
    }
}
