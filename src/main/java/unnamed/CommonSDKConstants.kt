/*
 * Holds one compile-time string constant in a singleton object, readable without creating an
 * instance.
 */
package unnamed

public object CommonSDKConstants {

    public const val SDK_TAG: String = "_COMMON_SDK_6.2.1.0_"
}
