// Stand-in for Vivo push (com.vivo.push), which no registry here serves: receives the state of a push switch.
package com.vivo.push;

public interface IPushActionListener {

    void onStateChanged(int state);
}
