/*
 * Holds one permission row as three text fields filled through setters; nothing here checks the
 * values or ties head, sub_head and status together.
 */
package permission;

/**
 * One user_permission row to store: head, sub_head and status ("1" granted).
 */
public class PermissionRecord {

    private String head;
    private String subHead;
    /**
     * Kept as text, so "1" and "0" compare as strings, not numbers.
     */
    private String status;

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getSubHead() {
        return subHead;
    }

    public void setSubHead(String subHead) {
        this.subHead = subHead;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
