package lannotra.videotube.playing.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/** A category button of the home screen's grid: an icon that the selected tab sets. */
public class CustomButton extends AppCompatImageButton {
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCr_icon(int icon) {
        setImageResource(icon);
    }
}
