package tw.com.mycard.paymentsdk.baseLib;

/** Stand-in for the MyCard SDK's constants: the result extra of its payment page. */
public class Config {
    public static final String PaySDK_Result = "PaySDK_Result";
}
