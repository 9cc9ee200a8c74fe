/*
 * A user profile that is kept in the xUtils table hquser and is Serializable through HqObject.
 * Only columId, Id, NickName and HeadIcon carry @Column, so only those four are saved to the
 * table. The other fields exist in memory and in serialized form. Unlike the other record classes,
 * this class is not final.
 */
package com.talrara.drawing.classes;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(
        name = "hquser"
)
public class HqUser extends HqObject {
    /**
     * As the isId column under xUtils' default auto-generation, this key is assigned by the
     * database. It is separate from Id and has no setter.
     */
    @Column(
            isId = true,
            name = "columid"
    )
    private int columId;
    @Column(
            name = "id"
    )
    public int Id;
    private String Phone;
    @Column(
            name = "nickname"
    )
    public String NickName;
    private String Email;
    @Column(
            name = "headicon"
    )
    public String HeadIcon;
    private int Country;
    private int Gender;
    private String Area;
    private int Score;
    private int Level;
    private int Follows;
    private int Followers;

    public final int getColumId() {
        return this.columId;
    }

    public final int getId() {
        return this.Id;
    }

    public final void setId(int id) {
        this.Id = id;
    }

    public final String getPhone() {
        return this.Phone;
    }

    public final void setPhone(String phone) {
        this.Phone = phone;
    }

    public final String getNickName() {
        return this.NickName;
    }

    public final void setNickName(String nickName) {
        this.NickName = nickName;
    }

    public final String getEmail() {
        return this.Email;
    }

    public final void setEmail(String email) {
        this.Email = email;
    }

    public final String getHeadIcon() {
        return this.HeadIcon;
    }

    public final void setHeadIcon(String headIcon) {
        this.HeadIcon = headIcon;
    }

    public final int getCountry() {
        return this.Country;
    }

    public final void setCountry(int country) {
        this.Country = country;
    }

    public final int getGender() {
        return this.Gender;
    }

    public final void setGender(int gender) {
        this.Gender = gender;
    }

    public final String getArea() {
        return this.Area;
    }

    public final void setArea(String area) {
        this.Area = area;
    }

    public final int getScore() {
        return this.Score;
    }

    public final void setScore(int score) {
        this.Score = score;
    }

    public final int getLevel() {
        return this.Level;
    }

    public final void setLevel(int level) {
        this.Level = level;
    }

    public final int getFollows() {
        return this.Follows;
    }

    public final void setFollows(int follows) {
        this.Follows = follows;
    }

    public final int getFollowers() {
        return this.Followers;
    }

    public final void setFollowers(int followers) {
        this.Followers = followers;
    }

    /**
     * All five strings start empty, including Phone, Email and Area, which are never stored in the
     * table. The int fields start at 0.
     */
    public HqUser() {
        this.Phone = "";
        this.NickName = "";
        this.Email = "";
        this.HeadIcon = "";
        this.Area = "";
    }
}
