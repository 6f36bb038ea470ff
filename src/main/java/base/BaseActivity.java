package base;

import androidx.appcompat.app.AppCompatActivity;

// Base of the app's screens: tells whether the screen is stopped or has saved its state.
public class BaseActivity extends AppCompatActivity {
    private boolean stopped;

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isStateSaved() {
        return getSupportFragmentManager().isStateSaved();
    }
}
