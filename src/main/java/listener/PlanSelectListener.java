package listener;

/**
 * The plans screen, told which plan was tapped: its id, name, price range and feature text.
 */
public interface PlanSelectListener {
    void onPlanSelected(String id, String name, String price, String maxPrice, String content);
}
