package session;

import expr.Conditional;

/**
 * A change of the session status to make when a Logout is sent.
 */
class SessionStatusHolder {
  final Conditional update;

  SessionStatusHolder(Conditional update) {
    this.update = update;
  }
}
