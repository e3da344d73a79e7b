/*
 * Hosts three tabs: a RadioGroup and a ViewPager holding the hold, returned and record fragments,
 * kept in step with each other. Checking a button moves the pager, and selecting a page checks the
 * matching button. mCurrentPage records the checked button so that a button already marked as
 * current does nothing. Each onCreateView builds the pager with new child fragments, and
 * onDestroyView drops the references.
 */
package com.cmcc.datiba.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmcc.datiba.adapter.MyFragmentPagerAdapter;
import com.example.datiba.servey.R;

import java.util.ArrayList;

public class ParticipantFragment extends Fragment {

    private final static int PAGE_HOLD = 0;
    private final static int PAGE_RETURN = 1;
    private final static int PAGE_RECORD = 2;

    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;

    private HoldFragment holdFragment;
    private ReturnedFragment returnedFragment;
    private RecordFragment recordFragment;

    /**
     * Starts as 0, equal to PAGE_HOLD, but both listeners then store radio button ids in it, so it
     * is compared with checkedId and not with page indices.
     */
    private int mCurrentPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_participant, container, false);
        setTitleText(view);
        // The pager is built before the radio group because the check in initRadioGroup triggers
        // the listener, which uses mViewPager.
        initViewPager(view);
        initRadioGroup(view);
        return view;
    }

    private void setTitleText(View view) {
        TextView versionTextView = (TextView) view.findViewById(R.id.text_view_title_bar);
        versionTextView.setText(R.string.title_fragment_participant);
    }

    private void initRadioGroup(View view) {
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_participant_title);
        mRadioGroup.setOnCheckedChangeListener(new OnRadioGroupCheckChangedListener());
        // On first creation the value is 0, so Hold is checked. On a rebuilt view it holds the
        // last button id; it is reset to 0 first so the listener sees a change and moves the pager
        // to that page.
        if (mCurrentPage == PAGE_HOLD) {
            mRadioGroup.check(R.id.radioButton_hold);
        } else {
            int checkedId = mCurrentPage;
            mCurrentPage = PAGE_HOLD;
            mRadioGroup.check(checkedId);
        }
    }

    private void initViewPager(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);

        ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
        holdFragment = new HoldFragment();
        returnedFragment = new ReturnedFragment();
        recordFragment = new RecordFragment();
        fragmentsList.add(holdFragment);
        fragmentsList.add(returnedFragment);
        fragmentsList.add(recordFragment);

        mViewPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragmentsList));
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    private class OnRadioGroupCheckChangedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Skips work when the button already matches mCurrentPage. When onPageSelected checks
            // a button, this listener still runs first, because mCurrentPage is updated after the
            // check, and it asks the pager for the page it already shows.
            if (mCurrentPage != checkedId) {
                mCurrentPage = checkedId;

                switch (checkedId) {
                    case R.id.radioButton_hold:
                        mViewPager.setCurrentItem(PAGE_HOLD, true);
                        break;

                    case R.id.radioButton_return:
                        mViewPager.setCurrentItem(PAGE_RETURN, true);
                        break;

                    case R.id.radioButton_record:
                        mViewPager.setCurrentItem(PAGE_RECORD, true);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // ignore
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // ignore
        }

        @Override
        public void onPageSelected(int page) {

            // Maps page index to button: 0 to hold, 1 to return and 2 to record; mCurrentPage then
            // stores the button id.
            switch (page) {
                case PAGE_HOLD:
                    mRadioGroup.check(R.id.radioButton_hold);
                    mCurrentPage = R.id.radioButton_hold;
                    break;

                case PAGE_RETURN:
                    mRadioGroup.check(R.id.radioButton_return);
                    mCurrentPage = R.id.radioButton_return;
                    break;

                case PAGE_RECORD:
                    mRadioGroup.check(R.id.radioButton_record);
                    mCurrentPage = R.id.radioButton_record;
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the old view's pager and fragments are no longer referenced; onCreateView
        // makes new ones.
        recordFragment = null;
        mViewPager = null;
        holdFragment = null;
        returnedFragment = null;
    }
}
