/*
 * Holds one campaign activity as a plain serializable record of strings, counts and picture links,
 * with a getter and setter for most fields. Two reads are derived rather than stored: the image
 * link comes from the first entry of the picture list, and the status index is worked out from the
 * start and end date strings against the device clock. The static date helpers can also be called
 * without an instance.
 */
package com.galvovex.product.campaign.bean;

import com.galvovex.mobile.common.StringUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serializable so an instance can travel in a Bundle; JoinActivity is started with one under the
 * "data" key.
 */
public class ActivityBean implements Serializable {

    /**
     * Values returned by getStatus; it can also return -1, which is none of these.
     */
    public static final int ACTIVITY_STATUS_NOTSTART = 0;
    public static final int ACTIVITY_STATUS_DOING = 1;
    public static final int ACTIVITY_STATUS_OVER = 2;

    /**
     * A non-static inner class, so an instance can only be created with an enclosing ActivityBean;
     * it just wraps a list of beans.
     */
    public class ActivityResponse {
        public List<ActivityBean> list;
    }

    String publishtime;
    String activityStatus;
    String articleType;
    String title;
    String attAbstract;
    String attachments;
    List<String> pics;
    String position;
    String shareUrl;
    String startTime;
    String endTime;
    int participatorNum;
    int theNewsID;
    String theContentUrl;
    String theShareUrl;
    String content;
    String discussClosed;
    String picSmall;
    String picMiddle;
    String picBig;
    int countLimited;
    int fileId;
    int countDiscuss;
    int nameListExist;
    String[] nameList;
    int type;
    int statusEntry;
    int count;
    int countClick;
    int countPraise;
    String version;
    int entryType;
    String imageUrl;

    public String getActivityStatus() {
        return activityStatus;
    }

    public String getArticleType() {
        return articleType;
    }

    public String getAttAbstract() {
        return attAbstract;
    }

    public String getAttachments() {
        return attachments;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public int getCountClick() {
        return countClick;
    }

    public int getCountDiscuss() {
        return countDiscuss;
    }

    public int getCountLimited() {
        return countLimited;
    }

    public int getCountPraise() {
        return countPraise;
    }

    public String getDiscussClosed() {
        return discussClosed;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getEntryType() {
        return entryType;
    }

    public int getFileId() {
        return fileId;
    }

    /**
     * Reads from pics rather than a stored image link: returns the first element, or null when the
     * list is null or empty.
     */
    public String getImageUrl() {
        if (pics != null && pics.size() > 0) {
            return pics.get(0);
        } else {
            return null;
        }
    }

    public String[] getNameList() {
        return nameList;
    }

    public int getNameListExist() {
        return nameListExist;
    }

    public int getParticipatorNum() {
        return participatorNum;
    }

    public String getPicBig() {
        return picBig;
    }

    public String getPicMiddle() {
        return picMiddle;
    }

    public String getPicSmall() {
        return picSmall;
    }

    public List<String> getPics() {
        return pics;
    }

    public String getPosition() {
        return position;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStatusEntry() {
        return statusEntry;
    }

    /**
     * Recomputed on every call from startTime and endTime against the current time, so the same
     * bean can report a different value later; activityStatus is not consulted.
     */
    public int getStatusIndex() {
        return getStatus(startTime, endTime);
    }

    public String getTheContentUrl() {
        return theContentUrl;
    }

    public int getTheNewsID() {
        return theNewsID;
    }

    public String getTheShareUrl() {
        return theShareUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setActivityStatus(String activityStatus) {
        this.activityStatus = activityStatus;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public void setAttAbstract(String attAbstract) {
        this.attAbstract = attAbstract;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCountClick(int countClick) {
        this.countClick = countClick;
    }

    public void setCountDiscuss(int countDiscuss) {
        this.countDiscuss = countDiscuss;
    }

    public void setCountLimited(int countLimited) {
        this.countLimited = countLimited;
    }

    public void setCountPraise(int countPraise) {
        this.countPraise = countPraise;
    }

    public void setDiscussClosed(String discussClosed) {
        this.discussClosed = discussClosed;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setNameList(String[] nameList) {
        this.nameList = nameList;
    }

    public void setNameListExist(int nameListExist) {
        this.nameListExist = nameListExist;
    }

    public void setParticipatorNum(int participatorNum) {
        this.participatorNum = participatorNum;
    }

    public void setPicBig(String picBig) {
        this.picBig = picBig;
    }

    public void setPicMiddle(String picMiddle) {
        this.picMiddle = picMiddle;
    }

    public void setPicSmall(String picSmall) {
        this.picSmall = picSmall;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatusEntry(int statusEntry) {
        this.statusEntry = statusEntry;
    }

    public void setTheContentUrl(String theContentUrl) {
        this.theContentUrl = theContentUrl;
    }

    public void setTheNewsID(int theNewsID) {
        this.theNewsID = theNewsID;
    }

    public void setTheShareUrl(String theShareUrl) {
        this.theShareUrl = theShareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    // 两个日期比较，看当前日期处于哪个阶段 0：未开始，1：进行中；2：结束
    public static int getStatus(String startDateStr, String endDateStr) {
        // A blank start or end date yields -1 before any parsing happens. An unreadable end
        // date yields -1 as well.
        if (StringUtils.isBlank(startDateStr) || StringUtils.isBlank(endDateStr)) {
            return -1;
        }
        // Parsing with yyyy-MM-dd yields local midnight of the date. A time part after the date is
        // ignored because parse reads only the leading text. The default lenient mode rolls an
        // out-of-range month or day forward instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date endTime = null;
        try {
            endTime = sdf.parse(endDateStr);
        } catch (ParseException e1) {
            e1.printStackTrace();
            return -1;
        }
        // Moving the end one day later makes the whole end day count as ongoing: an end date of
        // day 10 becomes midnight starting day 11, and isExpired only turns true once the clock
        // passes that.
        Calendar ca = Calendar.getInstance();
        ca.setTime(endTime);
        ca.add(Calendar.DAY_OF_YEAR, 1);// 日期加1
        // Formatted back to a string because isExpired takes a string and parses it again with the
        // same pattern.
        endDateStr = sdf.format(ca.getTime());

        // The end is checked first, so an activity past its end reports over even though its start
        // has also passed.
        if (isExpired(endDateStr)) {
            return ACTIVITY_STATUS_OVER;
        } else if (isExpired(startDateStr)) {
            return ACTIVITY_STATUS_DOING;
        } else {
            return ACTIVITY_STATUS_NOTSTART;
        }
    }

    /**
     * True only when now is strictly after local midnight of the given date. At exactly that
     * instant, or when parsing fails, it returns false, so an unreadable date never counts as
     * passed.
     */
    public static boolean isExpired(String dateTimeString) {
        // A fresh formatter per call, since SimpleDateFormat holds mutable parse state and is not
        // safe to share between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date compareDate = null;
        Date currentDate = null;
        try {
            compareDate = sdf.parse(dateTimeString);
            currentDate = new Date();
            return currentDate.after(compareDate);
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }
        return false;
    }
}
