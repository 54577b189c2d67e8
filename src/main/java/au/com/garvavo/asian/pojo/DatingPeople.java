/*
 * A plain holder for one person's data, kept as strings plus two decoded bitmaps. Its setters and
 * getters store and return values with no checks or conversions. CommunicateActivity fills the
 * shared Utils.currentCommunicatePerson through these setters from the backend's JSON.
 */
package au.com.garvavo.asian.pojo;

import android.graphics.Bitmap;

/**
 * A person of the dating lists: a row of latest joined, viewed by or messages, and the other person
 * of a conversation. Values are kept as the backend sends them.
 */
public class DatingPeople {

    private String id;
    private String picturesmall;
    private String firstname;
    private String lastname;
    private String createdtime;
    private String latestviewtime;
    private String isviewedflag;
    private String fromaccount_id;
    private String toaccount_id;
    private String lastestlogintime;
    private String sex;
    /**
     * Kept as text, as the setters receive it, so nothing here checks that it is numeric.
     */
    private String age;
    private String job;
    /**
     * Holds display text rather than a number. CommunicateActivity stores whole kilometres
     * followed by "km away", for example "12km away".
     */
    private String distance;
    private String address;
    private String aboutme;
    /**
     * Both bitmaps are null until set. CommunicateActivity fills profilePictureBitmap from the
     * reply's picture value.
     */
    private Bitmap profilePictureBitmapSmall;
    private Bitmap profilePictureBitmap;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPicturesmall(String picturesmall) {
        this.picturesmall = picturesmall;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getCreatedtime() {
        return createdtime;
    }

    public void setCreatedtime(String createdtime) {
        this.createdtime = createdtime;
    }

    public String getLatestviewtime() {
        return latestviewtime;
    }

    public void setLatestviewtime(String latestviewtime) {
        this.latestviewtime = latestviewtime;
    }

    public String getIsviewedflag() {
        return isviewedflag;
    }

    public void setIsviewedflag(String isviewedflag) {
        this.isviewedflag = isviewedflag;
    }

    public String getFromaccount_id() {
        return fromaccount_id;
    }

    public void setFromaccount_id(String fromaccount_id) {
        this.fromaccount_id = fromaccount_id;
    }

    public String getToaccount_id() {
        return toaccount_id;
    }

    public void setToaccount_id(String toaccount_id) {
        this.toaccount_id = toaccount_id;
    }

    public String getLastestlogintime() {
        return lastestlogintime;
    }

    public void setLastestlogintime(String lastestlogintime) {
        this.lastestlogintime = lastestlogintime;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAboutme() {
        return aboutme;
    }

    public void setAboutme(String aboutme) {
        this.aboutme = aboutme;
    }

    public Bitmap getProfilePictureBitmapSmall() {
        return profilePictureBitmapSmall;
    }

    public void setProfilePictureBitmapSmall(Bitmap profilePictureBitmapSmall) {
        this.profilePictureBitmapSmall = profilePictureBitmapSmall;
    }

    public Bitmap getProfilePictureBitmap() {
        return profilePictureBitmap;
    }

    public void setProfilePictureBitmap(Bitmap profilePictureBitmap) {
        this.profilePictureBitmap = profilePictureBitmap;
    }
}
