/*
 * Shows one page of the welcome pager, an image with a one-line title, both chosen by the page
 * position. The position travels in the fragment's arguments, is read back in onCreate, and then
 * drives both lookups in onCreateView.
 */
package au.com.garvavo.asian;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class WelcomeStepFragment extends Fragment {


    public static final String ARG_POSITION = "position";

    private int mPosition;

    /**
     * Putting the position in the arguments bundle instead of a constructor lets the system
     * rebuild the fragment with the same position after recreation.
     */
    public static WelcomeStepFragment newInstance(int position) {
        WelcomeStepFragment stepFragment = new WelcomeStepFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        stepFragment.setArguments(args);
        return stepFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mPosition stays 0, so the page shows the first image and title.
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_welcome_step, container, false);

        ImageView imgWelcomeStep = (ImageView)rootView.findViewById(R.id.img_welcome_step);
		imgWelcomeStep.setImageResource(getWelcomeStepImage());

        TextView fragmentwelcome_txt_title = (TextView)rootView.findViewById(R.id.fragmentwelcome_txt_title);
        fragmentwelcome_txt_title.setText(getWelcomeTitle());

        return rootView;
    }

    /**
     * Positions 0 to 3 map to ad01 to ad04; any other position returns 0, which is not a drawable
     * resource ID.
     */
    private int getWelcomeStepImage()
    {
        int image = 0;

        switch (mPosition)
        {
            case 0:
                image = R.drawable.ad01;
                break;
            case 1:
                image = R.drawable.ad02;
                break;
            case 2:
                image = R.drawable.ad03;
                break;
            case 3:
                image = R.drawable.ad04;
                break;
            default:
                break;
        }

        return image;
    }

    /**
     * Unlike the image lookup, a position outside 0 to 3 gets a fallback title, not an empty one.
     */
    private String getWelcomeTitle()
    {
        String title = "";

        switch (mPosition)
        {
            case 0:
                title = "Show the people around you.";

                break;
            case 1:
                title = "Leave any message to anyone.";
                break;
            case 2:
                title = "Send any image to anybody.";
                break;
            case 3:
                title = "Buy gift to any individual.";
                break;
            default:
                title = "Show the people around you according to settings.";
                break;
        }

        return title;
    }
}
