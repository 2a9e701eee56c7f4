package companyoption;

/**
 * The user form, told when a company is ticked ("1") or unticked ("0").
 */
public interface CompanyOptionListener {
    void onOptionChanged(String companyId, String companyName, String status);
}
