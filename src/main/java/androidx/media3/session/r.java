package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;

public final class r implements ListenerSet.Event, MediaSessionImpl.RemoteControllerTask, Consumer, DefaultMediaNotificationProvider.NotificationIdProvider {
    // Selects which target method a callback dispatches to.
    public final int mode;
    public final int value;

    public r(int value, int mode) {
        this.mode = mode;
        this.value = value;
    }

    @Override // androidx.media3.common.util.Consumer
    public void accept(Object player) {
        switch (this.mode) {
            case 3:
                MediaSessionStub.j(this.value, (PlayerWrapper) player);
                break;
            case 4:
                MediaSessionStub.u(this.value, (PlayerWrapper) player);
                break;
            case 5:
                MediaSessionStub.O(this.value, (PlayerWrapper) player);
                break;
            default:
                MediaSessionStub.s(this.value, (PlayerWrapper) player);
                break;
        }
    }

    @Override // androidx.media3.session.DefaultMediaNotificationProvider.NotificationIdProvider
    public int getNotificationId(MediaSession mediaSession) {
        return DefaultMediaNotificationProvider.Builder.a(this.value, mediaSession);
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object listener) {
        MediaControllerImplBase.C(this.value, (Player.Listener) listener);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public void run(MediaSession.ControllerCb controllerCb, int seq) {
        switch (this.mode) {
            case 1:
                MediaSessionImpl.PlayerListener.s(this.value, controllerCb, seq);
                break;
            default:
                MediaSessionImpl.PlayerListener.c(this.value, controllerCb, seq);
                break;
        }
    }
}
