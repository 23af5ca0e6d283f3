package app.help;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorbedex.snoocode.R;

/**
 * The help screen's pages: one short text each, in the order of R.array.help_pages. The screen
 * draws 7 dots, so there are 7 pages.
 */
public class HelpPagerAdapter extends FragmentPagerAdapter {

    public HelpPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("page", position);
        Fragment page = new HelpPage();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return 7;
    }

    public static class HelpPage extends Fragment {

        public HelpPage() {
            super(R.layout.help_page);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            String[] texts = getResources().getStringArray(R.array.help_pages);
            ((TextView) view.findViewById(R.id.help_text)).setText(texts[requireArguments().getInt("page")]);
        }
    }
}
