/*
 * Checks whether visited flow nodes all resolve to one root through their parents. A parent marked
 * done is followed along its sibling chain to the first node that is not done, counting every done
 * node passed. accept returns false once a node resolves to a different root. mostCommon then
 * returns the most-counted chain node, or the plain root when no chain was walked.
 */
package app.flow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class RootFinder extends NodeVisitor
{
  private FlowNode root = null;
  private Map<FlowNode,Counter> counts = null;

  RootFinder()
  {
  }

  @Override
  boolean accept(FlowNode fn)
  {
    if(root == null){
      if(fn.parent.isDone()){
          root = countChain(fn.parent);
      }else{
        root = fn.parent;
      }
    }else if(root != fn.parent){
      if(fn.parent.isDone()){
        FlowNode next = countChain(fn.parent);
        if(next != root){
          return false; //Unable to resolve
        }
      }else{
        return false;   //Unable to resolve
      }
    }
    return true;
  }

  FlowNode mostCommon()
  {
    if(root == null){
      return null;
    }
    if(counts != null){
      Iterator itr;
      FlowNode top;
      Counter prevCount;
      itr = counts.entrySet().iterator();
      Map.Entry entry = (Map.Entry)itr.next();
      top = (FlowNode)entry.getKey();
      Counter topCount = (Counter)entry.getValue();
      while(itr.hasNext()){
        entry = (Map.Entry)itr.next();
        prevCount = (Counter)entry.getValue();
        // The strict comparison keeps the earlier entry on ties, and that order depends on HashMap
        // iteration.
        if(topCount.count < prevCount.count){
          top = (FlowNode)entry.getKey();
          topCount = prevCount;
        }
      }
      return top;
    }
    return root;
  }

  private FlowNode countChain(FlowNode fn)
  {
    assert fn.isDone();
    do{
      if(counts == null){
        counts = new HashMap();
        counts.put(fn, new Counter());
      }else{
        Counter cnt = (Counter)counts.get(fn);
        if(cnt == null){
          cnt = new Counter();
          counts.put(fn, cnt);
        }else{
          ++cnt.count;
        }
      }
      fn = fn.getSibling();
    }while(fn.isDone());
    return fn;
  }
}
