package placeholders;

import com.yandex.rtc.media.conference.VideoPlaceholderAnimal$Color;
import com.yandex.rtc.media.conference.VideoPlaceholderAnimal$View;
import java.util.Locale;

/** The text forms of a video placeholder's animal and colour: their names in lower case. */
public final class PlaceholderFormat {
    private PlaceholderFormat() {
    }

    public static String colorToString(VideoPlaceholderAnimal$Color color) {
        return color.name().toLowerCase(Locale.ROOT);
    }

    public static String viewToString(VideoPlaceholderAnimal$View view) {
        return view.name().toLowerCase(Locale.ROOT);
    }
}
