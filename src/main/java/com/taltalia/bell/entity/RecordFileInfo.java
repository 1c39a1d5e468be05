/*
 * Describes one recorded video file, with its name, duration, start and stop date strings, a
 * record type and two interval values, all held as getter/setter pairs. It implements
 * Serializable, and because no field is transient, Java serialization writes all seven instance
 * fields.
 */
package com.taltalia.bell.entity;

import java.io.Serializable;

public class RecordFileInfo implements Serializable {
    private int intervalTimeFile;
    private int intervalTimeRecord;
    private int recordType;
    private String fileName;
    /**
     * A plain int with no unit enforced here; nothing ties it to the gap between the two date
     * strings.
     */
    private int duration;
    private String videoStartDate;
    private String videoStopDate;

    public int getIntervalTimeFile() {
        return intervalTimeFile;
    }

    public void setIntervalTimeFile(int intervalTimeFile) {
        this.intervalTimeFile = intervalTimeFile;
    }

    public int getIntervalTimeRecord() {
        return intervalTimeRecord;
    }

    public void setIntervalTimeRecord(int intervalTimeRecord) {
        this.intervalTimeRecord = intervalTimeRecord;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getVideoStartDate() {
        return videoStartDate;
    }

    public void setVideoStartDate(String videoStartDate) {
        this.videoStartDate = videoStartDate;
    }

    public String getVideoStopDate() {
        return videoStopDate;
    }

    public void setVideoStopDate(String videoStopDate) {
        this.videoStopDate = videoStopDate;
    }

    /**
     * Only the file name, the duration and the two dates appear in the output; the record type and
     * the two interval values are left out.
     */
    @Override
    public String toString() {
        return "fileName: " + fileName + "duration:" + duration + "videoStartDate:"
                + videoStartDate + "videoStopDate:" + videoStopDate;
    }
}
