package app.ui.order;

// One paid order of the order history.
public class OrderItem {
    public String startTime;
    public String endTime;
    public String payTime;
}
