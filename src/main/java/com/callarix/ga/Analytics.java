/*
 * Reports each outbound link tap to the Snitch tracker as a successful UI event with value 0.
 */
package com.callarix.ga;

import com.teldenex.snitch.Event;
import com.teldenex.snitch.Snitch;

public class Analytics {

    public static void trackLink(String link) {
        Snitch.getInstance().trackEvent("OutboundLink", "AdditionalLinks",  link,
                                        0, Event.EventStatus.SUCCESS, Event.EventOrigin.UI);
    }
}
