package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;

public final class r implements ListenerSet.Event, MediaSessionImpl.RemoteControllerTask, Consumer, DefaultMediaNotificationProvider.NotificationIdProvider {
    // Selects which target method a callback dispatches to.
    public final int a;
    public final int b;

    public r(int value, int mode) {
        this.a = mode;
        this.b = value;
    }

    @Override // androidx.media3.common.util.Consumer
    public void accept(Object player) {
        switch (this.a) {
            case 3:
                MediaSessionStub.j(this.b, (PlayerWrapper) player);
                break;
            case 4:
                MediaSessionStub.u(this.b, (PlayerWrapper) player);
                break;
            case 5:
                MediaSessionStub.O(this.b, (PlayerWrapper) player);
                break;
            default:
                MediaSessionStub.s(this.b, (PlayerWrapper) player);
                break;
        }
    }

    @Override // androidx.media3.session.DefaultMediaNotificationProvider.NotificationIdProvider
    public int getNotificationId(MediaSession mediaSession) {
        return DefaultMediaNotificationProvider.Builder.a(this.b, mediaSession);
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object listener) {
        MediaControllerImplBase.C(this.b, (Player.Listener) listener);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public void run(MediaSession.ControllerCb controllerCb, int seq) {
        switch (this.a) {
            case 1:
                MediaSessionImpl.PlayerListener.s(this.b, controllerCb, seq);
                break;
            default:
                MediaSessionImpl.PlayerListener.c(this.b, controllerCb, seq);
                break;
        }
    }
}
