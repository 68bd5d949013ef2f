package session;

import app.workflow.CallFrame;
import app.workflow.DuplicateEntryException;
import app.workflow.ExtendedNode;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.StateException;
import app.workflow.ValueSource;
import codegen.CompilerContext;
import session2.EncodingType;
import session2.Session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Merges call frames that are shared by several core frames, so that messages
 * with the same type spec can be transmitted and received on the same adaptors.
 * Each shared frame gets one symbol per (adapter, message type) pair.
 */

public
class AdapterMerger {
  static boolean isFastAdapter(Session adapterSession) {
    return adapterSession.getFormat () == EncodingType.FAST;
  }

  private final CompilerContext context;
  public AdapterMerger(CompilerContext ctx) {
    context = ctx;
  }

  /**
   * Looks for call frames that are shared by several core frames and binds
   * each frame to the adaptor it references. Where a shared frame is reached
   * through more than one (adapter, message type) pair, a new symbol is
   * created for each pair and the group is rewritten to use them.
   */
  public void mergeAdapters (FlowHost self) {
    assert self == context.getEnvironment ();
    Collection adapters = self.getAdapters ();
    if (adapters.isEmpty())
      return;
    // collect all core message frames of the same named type.  We have to collect these for
    // all of the core items, not just the leaves, so keep that in mind during filtering.
    List<ExtendedNode> coreFrames = self.findNodes (ExtendedNode.class);
    if (coreFrames.isEmpty())
      return;//don't continue - no frames at all in this script
    List<MergeGroup> mergeGroups = new ArrayList<> (adapters.size ());
    collectSharedPairs (adapters, coreFrames, mergeGroups);

    // No shared frames: each frame is bound straight to the adapter of its core frame's
    // ValueSource and must not be bound yet.
    if (mergeGroups.isEmpty()) { // no shared frames to replace!
      for (ExtendedNode frame : coreFrames) {
        FlowElement node = frame.getSource();
        if (node instanceof ValueSource) {
          Session adapter = ((ValueSource) node).getSourceRef();
          for (CallFrame adapter_node: (Collection<CallFrame>) frame.getFrames()) {
            assert adapter_node.getResult () == null;
            adapter_node.setResult (adapter);
          }
        }
      }
    }
    else
      for (MergeGroup mg : mergeGroups) {
        // we need to extract all of the symbols that refer
        assert !mg.members.isEmpty ();

        // Must run before the size check; keys stays empty until the members are visited.
        collectMembers (mg);

        // Several pairs share this symbol, so a new frame is made per pair and the references are
        // rewritten to them.
        if (mg.keys.size () > 1) {
          mg.keyToRefs = new HashMap<> (mg.keys.size ());
          for (AdapterKey key: (Set<AdapterKey>)mg.keys) {
            // create a new symbol that refers
            String adapter_part = key.adapter.name().replaceAll ("[-]+","_");
            String adapter_frame_name = key.messageType == null ? adapter_part : self.joinNames (adapter_part, key.messageType.replaceAll("[-]+","_"));
            String new_name = self.joinNames (mg.symbol.name (), adapter_frame_name);
            CallFrame adapter_frame = null;
            try {
              // Copies the shared symbol's id, frame name, owner and depth; only the name and
              // result differ.
              adapter_frame = self.createCallFrame(new_name,
                mg.symbol.getId(),
                mg.symbol.getFrameName(),
                mg.symbol.getOwnerName(),
                mg.symbol.getDepth ());
              adapter_frame.setResult (key.adapter);
              // Keys is a set, so each list here ends up with exactly one frame.
              List<CallFrame> refs = (List<CallFrame>) mg.keyToRefs.get(key);
              if (refs == null) {
                refs = new ArrayList<> ();
                mg.keyToRefs.put (key, refs);
              }
              refs.add (adapter_frame);
            } catch (StateException|DuplicateEntryException e) {
              assert false : e;// something is wrong with this - we shouldn't be able to have conflicts
            }
          }

          MergeRewriter rewriter = new MergeRewriter(context);
          rewriter.renameGroup(self, mg);
        } else {
          // Exactly one pair: the shared symbol is bound to its adapter directly.
          assert mg.keys.size() == 1;
          mg.keys.forEach(new AdapterKeyConsumer(this, mg));
        }
      }
  }

  /**
   * Groups core frames that hold equal call frames; the first matching frame becomes the group's
   * symbol. Every pair of core frames is compared.
   */
  private
  List collectSharedPairs(Collection adapters, List<ExtendedNode> coreFrames,  List mergeGroups) {
    // at this point, we will have to do something that is likely to be
    // quadratic. so there will be some pain here.
    int limit = coreFrames.size() - 1;
    // j starts at i + 1, so with one core frame there are no pairs and no groups.
    for (int i = 0; i < limit; i++) {
      int jlimit = coreFrames.size();

      for (int j = i + 1; j < jlimit; j++) {
        ExtendedNode base_call = coreFrames.get(i);
        for (CallFrame fr1 : (Collection<CallFrame>) base_call.getFrames()) {
          ExtendedNode current = coreFrames.get(j);
          // the frames are compared with equals()
          for (CallFrame fr2: (Collection<CallFrame>)current.getFrames()) {
            if (fr1.equals (fr2)) {
              MergeGroup mv = null;
              for (MergeGroup mg: (List<MergeGroup>) mergeGroups) {
                if (mg.symbol.equals (fr1)) {
                  mv = mg;
                  break;
                }
              }
              if (mv == null)
                mergeGroups.add (mv = new MergeGroup(fr1));

              if (!mv.members.contains (base_call))
                mv.members.add (base_call);
              if (!mv.members.contains (current))
                mv.members.add (current);
            }
          }

        }
      }
    }
    return mergeGroups;
  }

  /**
   * Collects the adapter keys referenced by the members of the group.
   * @param mg - merge group we are checking.
   */
  private
  void collectMembers(MergeGroup mg) {
    // A fresh collector per group keeps the visited set from leaking between groups.
    AdapterCollector collector = new AdapterCollector();
    collector.visitAll(mg.members, mg);
  }
}
