/*
 * Callbacks a Centaman fragment uses to have its host switch between the card, sign-up and
 * flipside screens, and to get the membership and the module config.
 */
package com.caldara.tapwrench;

import com.caldara.tapwrench.models.CentamanMembership;
import com.caldara.tapwrench.util.CentamanConfig;

public interface CentamanFragmentListener
{
    void needToShowMembershipCard(Boolean addToBackStack);
    void needToShowSignUpForm(Boolean addToBackStack);
    void needToShowFlipside(Boolean addToBackStack);
    CentamanMembership getMembership();
    CentamanConfig getConfig();
}
