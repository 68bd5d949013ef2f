package app.render;

import app.workflow.ContainerNode;
import lookup.Environment;

/**
 * Makes the names of a container node visible to the expressions read
 * while its content is rendered.
 */
class NodeScopes {

    private final Environment environment;

    NodeScopes(Environment environment) {
        this.environment = environment;
    }

    void enter(ContainerNode node) {
        environment.pushSource(node);
    }

    void leave() {
        environment.popScope();
    }
}
