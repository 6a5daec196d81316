// Stand-in for MaterialShowcaseView's uk.co.deanwild.materialshowcaseview.IShowcaseListener
// (not served by any registry).
package uk.co.deanwild.materialshowcaseview;

public interface IShowcaseListener {
    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}
