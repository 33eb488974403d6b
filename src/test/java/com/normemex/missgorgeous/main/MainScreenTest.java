package com.normemex.missgorgeous.main;

import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.AppTest;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.ui.fragments.main.MainPageFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;

import org.junit.Test;

import standin.Records.UserRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTest {

    @Test
    public void mainPageListsOtherMembers() {
        register("anna");
        register("bella");
        UserRecord me = register("carla");
        MainActivity activity = signIn(me);
        assertTrue(current(activity, R.id.container) instanceof MainPageFragment);
        RecyclerView list = activity.findViewById(R.id.recyclerUsers);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
