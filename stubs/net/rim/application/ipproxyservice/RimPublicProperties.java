// Stand-in for the HTTP proxy that loads transcoders: its settings, read from Java system properties.
package net.rim.application.ipproxyservice;

public class RimPublicProperties {
    private static final RimPublicProperties INSTANCE = new RimPublicProperties();

    public static RimPublicProperties getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the system property of that name as a boolean, or defaultValue when it is unset.
     */
    public boolean getBooleanProperty(String name, boolean defaultValue) {
        String value = System.getProperty(name);
        return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }
}
