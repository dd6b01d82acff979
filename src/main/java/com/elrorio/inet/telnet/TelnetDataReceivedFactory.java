package com.elrorio.inet.telnet;

import java.util.Hashtable;

public class TelnetDataReceivedFactory
{
  private static Hashtable events;

  private TelnetDataReceivedFactory()
  {
  }

  public static TelnetDataReceivedEvent getDataReceivedEvent(Object source, String dataReceived)
  {
    String[] flags = Telnet.getFlags();
    TelnetDataReceivedEvent event = (TelnetDataReceivedEvent) events.get(dataReceived);
    if(flags != null)
    {
      // only the latest event is kept, and it is reused for its own source alone
      if(event == null || event.getSource() != source)
      {
        event = new TelnetDataReceivedEvent(source, dataReceived);
        events.clear();
        events.put(dataReceived, event);
      }
    }
    return event;
  }

  static
  {
    events = new Hashtable();
  }
}
