package com.elvolix.fragment;

import android.support.v4.app.Fragment;

public class WorkGroupFragment extends Fragment {
}
