package permission;

/**
 * One module/action a user can be given (head "product", sub_head "new"), with its status: "1"
 * granted, "0" not.
 */
public class PermissionItem {

    private String head;
    private String subHead;
    private String status;

    public PermissionItem(String head, String subHead, String status) {
        this.head = head;
        this.subHead = subHead;
        this.status = status;
    }

    public String getHead() {
        return head;
    }

    public String getSubHead() {
        return subHead;
    }

    public String getStatus() {
        return status;
    }
}
