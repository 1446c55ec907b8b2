// Stand-in for the maker's oteklibrary2 (not served by any registry): the callback a screen and
// its host activity use to pass an action to each other.
package com.selvilia.oteklibrary2;

import android.os.Bundle;

public interface DataPassListener {
    void passData(String sender, String receiver, String action, String data, Bundle extras);
}
