package callbacks;

/**
 * The company screen, as its list rows call it: the row's "clear local data" action.
 */
public interface CompanyCallback {
    void clearLocalData(String companyId);
}
