package lannotra.videotube.playing;

public class ConstantStrings {
    /** regionCode of the chart requests. */
    public static final String COUNTRY_CODE = "US";
}
