package core.record.bean;

/** One recording of a call. */
public class ContactItem {
    public long id;
    public String number;
    public String name;
    public long time; //开始时间，ms
    public long duration; //时长，ms
    public String filePath;
    public boolean heard;
}
