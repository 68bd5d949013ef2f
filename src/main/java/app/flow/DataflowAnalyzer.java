package app.flow;

import alloc.NodeList2;

public class DataflowAnalyzer extends InterferenceBuilder {

  DataflowAnalyzer(FlowGraph f, NodeList2 l) {
    super(f, l);
  }
}
