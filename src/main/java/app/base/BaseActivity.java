package app.base;

import androidx.appcompat.app.AppCompatActivity;

/** The screens' common base: an AppCompatActivity that adds nothing. */
public class BaseActivity extends AppCompatActivity {
}
