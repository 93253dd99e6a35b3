package mobile.sdk.chat;

public final class R {
  private R() {}

  public static final class color {
    public static int ogmaChatBackground=0x7f060097;

    public static int ogmaChatBodyReceived=0x7f060098;

    public static int ogmaChatBodySent=0x7f060099;

    public static int ogmaChatBubbleSent=0x7f06009a;

    public static int ogmaChatDark=0x7f06009b;

    public static int ogmaChatInput=0x7f06009c;

    public static int ogmaChatPrimary=0x7f06009d;

    public static int ogmaChatTimeReceived=0x7f06009e;

    public static int ogmaChatTimeSent=0x7f06009f;

    private color() {
    }
  }

  public static final class dimen {
    public static int ogmaChatBody=0x7f070114;

    public static int ogmaChatBubbleMaxWidth=0x7f070115;

    public static int ogmaChatTimeStamp=0x7f070116;

    private dimen() {
    }
  }

  public static final class drawable {
    public static int brand=0x7f08006c;

    public static int brand_shadowed=0x7f08006d;

    public static int chat_bubble_received=0x7f080086;

    public static int chat_bubble_received_round=0x7f080087;

    public static int chat_bubble_sent=0x7f080088;

    public static int chat_bubble_sent_round=0x7f080089;

    public static int chat_input_background=0x7f08008a;

    public static int ic_delivered=0x7f0800b5;

    public static int ic_launcher_background=0x7f0800be;

    public static int ic_launcher_foreground=0x7f0800bf;

    public static int ic_read=0x7f0800d2;

    public static int ic_send=0x7f0800d3;

    public static int ic_sent=0x7f0800d4;

    public static int toolbar_gradient=0x7f08012c;

    private drawable() {
    }
  }

  public static final class font {
    public static int sf_compact=0x7f090000;

    public static int sf_compact_black=0x7f090001;

    private font() {
    }
  }

  public static final class id {
    public static int avatar=0x7f0a0050;

    public static int buttonChatSend=0x7f0a0061;

    public static int chat_container=0x7f0a0074;

    public static int chat_title=0x7f0a0075;

    public static int check=0x7f0a0076;

    public static int container=0x7f0a0085;

    public static int edittext_chatbox=0x7f0a00ae;

    public static int layout_chatbox=0x7f0a00fb;

    public static int loading_indicator=0x7f0a0106;

    public static int logo=0x7f0a010d;

    public static int message=0x7f0a0113;

    public static int phone_number=0x7f0a013d;

    public static int reyclerview_message_list=0x7f0a014a;

    public static int text_message_body=0x7f0a01a8;

    public static int text_message_time=0x7f0a01a9;

    public static int toolbar=0x7f0a01b2;

    public static int user_name=0x7f0a01c9;

    private id() {
    }
  }

  public static final class layout {
    public static int chat_layout=0x7f0d002d;

    public static int received_message_item=0x7f0d0077;

    public static int sent_message_item=0x7f0d007b;

    public static int typing_message_item=0x7f0d0084;

    private layout() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f0f0000;

    public static int ic_launcher_round=0x7f0f0001;

    private mipmap() {
    }
  }

  public static final class raw {
    public static int ogma80_debugcert=0x7f100006;

    public static int old_ogma80_debugcert=0x7f100007;

    private raw() {
    }
  }

  public static final class string {
    public static int app_name=0x7f110051;

    public static int title_activity_chat=0x7f11015c;

    private string() {
    }
  }

  public static final class style {
    public static int OgmaChatTheme=0x7f1200db;

    public static int OgmaChatTheme_NoActionBar=0x7f1200dc;

    private style() {
    }
  }
}
