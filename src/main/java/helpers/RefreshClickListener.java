package helpers;

import android.view.View;

/**
 * A click listener whose click runs onClicked.
 */
public abstract class RefreshClickListener implements View.OnClickListener {

    public abstract void onClicked(View view);

    @Override
    public void onClick(View view) {
        onClicked(view);
    }
}
