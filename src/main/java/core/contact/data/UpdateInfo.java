/*
 * Five public String fields with no behaviour, filled and read by callers.
 */
package core.contact.data;

public class UpdateInfo {
    public String version, forceFlag, title, content, fileUrl;
}
