/*
 * Callback for parse results: onValue receives a resolved element and onText a piece of text.
 */
package app.render;

import app.workflow.FlowElement;

interface Listener {
    void onValue(FlowElement node);
    void onText(String text);
}
