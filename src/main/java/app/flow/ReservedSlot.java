package app.flow;

class ReservedSlot {
}
