// The settings shell's page: one section per route (#/route), talking to the app through zcBridge.
(function () {
  var nextId = 1;
  var waiting = {};
  var settings = {};

  function call(method, params) {
    return new Promise(function (resolve, reject) {
      var id = nextId++;
      waiting[id] = { resolve: resolve, reject: reject };
      zcBridge.call(id, method, JSON.stringify(params || {}));
    });
  }

  window.zcReply = function (id, reply) {
    var w = waiting[id];
    delete waiting[id];
    if (!w) return;
    if (reply.ok) w.resolve(reply.value); else w.reject(reply);
  };

  window.zcEvent = function (name, payload) {
    if (name === 'ime.changed') showIme();
    if (name === 'inbox.changed') showInbox();
    if (name === 'packs.changed') packsChanged(payload);
    if (name === 'app.changed') showAbout();
    if (name === 'app.download') showDownload(payload);
    if (name === 'preview.height') say('preview-message', '键盘高 ' + Math.round(payload.height) + 'dp');
    if (name === 'preview.adjusted') {
      say('preview-message', payload.saved ? '键盘高度已保存' : '没有改动');
      call('settings.get').then(fill);
    }
  };

  window.zcBack = function () {
    if (route() !== '/settings' && history.length > 1) { history.back(); return true; }
    return false;
  };

  function route() { return location.hash ? location.hash.substring(1) : '/settings'; }
  function $(id) { return document.getElementById(id); }
  function say(id, text, error) { var e = $(id); e.textContent = text || ''; e.className = error ? 'error' : ''; }
  function button(text, action) {
    var b = document.createElement('button');
    b.type = 'button';
    b.textContent = text;
    b.onclick = action;
    return b;
  }
  function failed(id) { return function (r) { say(id, r && r.message ? r.message : '出错了', true); }; }

  function fill(values) {
    settings = values || {};
    document.querySelectorAll('[data-key]').forEach(function (el) {
      var v = settings[el.dataset.key];
      if (el.type === 'checkbox') el.checked = v === undefined ? el.defaultChecked : !!v;
      else if (v !== undefined && v !== null) el.value = v;
    });
    $('privacy').checked = !!settings.privacyAccepted;
    $('pinyin-mode').value = settings.t9 ? 't9' : settings.pinyin === 'shoudao' ? 'shuangpin' : 'full';
  }

  // A refused write shows why, and the controls go back to what is stored.
  function save(values) {
    call('settings.set', values).then(fill, function (r) {
      failed('settings-message')(r);
      call('settings.get').then(fill);
    });
  }

  document.querySelectorAll('[data-key]').forEach(function (el) {
    el.addEventListener('change', function () {
      var values = {};
      values[el.dataset.key] = el.type === 'checkbox' ? el.checked : el.type === 'number' ? Number(el.value) : el.value;
      save(values);
    });
  });

  // The keyboard reads the t9 switch and the pinyin scheme; shoudao is its double-pinyin scheme.
  var pinyinModes = { full: { t9: false, pinyin: 'full' }, t9: { t9: true }, shuangpin: { t9: false, pinyin: 'shoudao' } };
  $('pinyin-mode').onchange = function () { save(pinyinModes[this.value]); };

  $('privacy').onchange = function () {
    call(this.checked ? 'privacy.accept' : 'privacy.withdraw').then(fill, failed('settings-message'));
  };

  function showIme() {
    call('ime.status').then(function (s) {
      say('ime-status', !s.enabled ? '键盘还没启用' : s.selected ? '键盘已启用，正在使用' : '键盘已启用，还没选用');
    });
  }
  $('ime-enable').onclick = function () { call('ime.enable'); };
  $('ime-pick').onclick = function () { call('ime.pick'); };

  function refreshAccount() {
    call('account.profile').then(function (p) {
      say('signin-state', p ? '已登录：' + (p.nickname || p.email || '') : '未登录');
      $('signin-nickname').value = p && p.nickname || '';
      showDevices(p ? p.devices : []);
      $('cards-profile').textContent = p ? JSON.stringify(p, null, 2) : '请先登录';
    }, failed('signin-message'));
  }

  function credentials() { return { id: $('signin-id').value, password: $('signin-password').value }; }

  $('signin-login').onclick = function () { login(); };
  $('signin-register').onclick = function () {
    var c = credentials();
    call('account.captcha').then(function () { return call('account.captchaVerify'); }).then(function (v) {
      return call('account.register', { email: c.id, password: c.password, captchaVerifyParam: (v && v.param) || '' });
    }).then(function () { say('signin-message', '验证码已发到邮箱'); }, failed('signin-message'));
  };
  $('signin-verify').onclick = function () {
    call('account.verify', { email: $('signin-id').value, code: $('signin-code').value })
      .then(function () { say('signin-message', '登录成功'); refreshAccount(); }, failed('signin-message'));
  };
  $('signin-reset').onclick = function () {
    call('account.reset', { email: $('signin-id').value, code: $('signin-code').value, password: $('signin-password').value })
      .then(function () { say('signin-message', '密码已重设，已登录'); refreshAccount(); }, failed('signin-message'));
  };
  $('signin-logout').onclick = function () {
    call('account.logout').then(function () { say('signin-message', '已退出'); refreshAccount(); }, failed('signin-message'));
  };
  $('cards-use').onclick = function () {
    call('account.useCard').then(function () { say('cards-message', '已使用'); refreshAccount(); }, failed('cards-message'));
  };
  $('feedback-send').onclick = function () {
    call('feedback.send', { text: $('feedback-text').value, contact: $('feedback-contact').value, withLog: $('feedback-log').checked, images: feedbackImages })
      .then(function () { say('feedback-message', '已发送，谢谢'); }, failed('feedback-message'));
  };
  $('about-check').onclick = function () { call('app.check').then(showAbout); };
  $('back').onclick = function () { if (!window.zcBack()) history.back(); };

  // --- Account (devices, nickname, delete), inbox and feedback images and log ---
  var feedbackImages = [];

  // Signing in where the account already has its devices offers to replace one of them.
  function login(replace) {
    var c = credentials();
    if (replace) c.replace = replace;
    call('account.login', c).then(function () { say('signin-message', '登录成功'); refreshAccount(); }, function (r) {
      failed('signin-message')(r);
      if (r && r.code === 'device_limit' && r.body) showDevices(r.body.devices, true);
    });
  }

  function showDevices(list, replacing) {
    var ul = $('signin-devices');
    ul.textContent = '';
    (list || []).forEach(function (d) {
      var li = document.createElement('li');
      li.textContent = (d.name || d.id) + (d.current ? '（本机）' : '') + ' ';
      if (!d.current) {
        li.appendChild(button(replacing ? '替换这台' : '让它退出', replacing ? function () { login(d.id); } : function () {
          call('account.removeDevice', { id: d.id }).then(function (p) { showDevices(p.devices); }, failed('signin-message'));
        }));
      }
      ul.appendChild(li);
    });
  }

  $('signin-nickname-save').onclick = function () {
    call('account.nickname', { nickname: $('signin-nickname').value })
      .then(function () { say('signin-message', '昵称已改'); refreshAccount(); }, failed('signin-message'));
  };
  $('signin-delete').onclick = function () {
    call('account.delete', { password: $('signin-delete-password').value })
      .then(function () { say('signin-message', '账号已注销'); refreshAccount(); }, failed('signin-message'));
  };

  $('feedback-images').onchange = function () {
    feedbackImages = [];
    Array.prototype.slice.call(this.files, 0, 3).forEach(function (f) {
      var reader = new FileReader();
      reader.onload = function () { feedbackImages.push(reader.result); };
      reader.readAsDataURL(f);
    });
  };
  $('feedback-show-log').onclick = function () {
    call('feedback.log').then(function (text) { $('feedback-log-text').textContent = text; }, failed('feedback-message'));
  };

  function showInbox() {
    call('inbox.list').then(function (inbox) {
      var ul = $('inbox-list');
      ul.textContent = '';
      inbox.notices.forEach(function (n) {
        var li = document.createElement('li');
        var unread = inbox.read.indexOf(n.id) < 0;
        li.textContent = (unread ? '● ' : '') + n.title + '（' + String(n.time || '').substring(0, 10) + '）：' + n.body;
        li.onclick = function () {
          if (unread) call('inbox.read', { id: n.id }).then(showInbox);
        };
        ul.appendChild(li);
      });
    });
  }
  $('inbox-sync').onclick = function () { call('inbox.sync').then(showInbox); };

  function showAbout() {
    call('app.info').then(function (i) { $('about-info').textContent = JSON.stringify(i, null, 2); });
    call('app.diagnostics').then(function (d) { $('about-diagnostics').textContent = '朗读：' + d.tts + '\nWebView：' + d.webView; });
  }

  // --- packs (/settings/language) and updates (/user/about) ---
  var packStates = { none: '未下载', downloading: '下载中', installed: '已安装', failed: '失败', unknown: '清单未取到', unavailable: '不提供' };

  function packButton(text, method, id) {
    return button(text, function () { call(method, { id: id }).then(showPacks, failed('packs-message')); });
  }

  function showPacks() {
    call('packs.list').then(function (list) {
      var ul = $('packs-list');
      ul.textContent = '';
      say('packs-message', list.length ? '' : '同意隐私政策后才能下载');
      list.forEach(function (p) {
        var li = document.createElement('li');
        var text = document.createElement('span');
        text.id = 'pack-' + p.id;
        text.textContent = p.id + ' ' + (p.version || '') + ' ' + (packStates[p.state] || p.state)
          + (p.progress != null ? ' ' + p.progress + '%' : '') + (p.error ? '：' + p.error : '');
        li.appendChild(text);
        if (p.state !== 'downloading') li.appendChild(packButton(p.state === 'installed' ? '更新' : '下载', 'packs.download', p.id));
        if (p.state === 'installed') li.appendChild(packButton('删除', 'packs.delete', p.id));
        ul.appendChild(li);
      });
    }, failed('packs-message'));
  }

  function packsChanged(p) {
    var text = p && p.id ? $('pack-' + p.id) : null;
    if (text) text.textContent = p.id + ' ' + packStates.downloading + ' ' + p.progress + '%';
    else if (route() === '/settings/language') showPacks();
  }

  var downloadStates = { downloading: '下载中', paused: '暂停', done: '已下载', failed: '下载失败' };

  function showDownload(d) {
    if (d.error) { say('update-progress', d.error, true); return; }
    say('update-progress', (downloadStates[d.state] || d.state) + ' ' + d.percent + '%' + (d.note ? '：' + d.note : ''), d.state === 'failed');
  }

  $('update-download').onclick = function () { call('app.download').then(null, failed('update-progress')); };
  $('update-install').onclick = function () {
    call('app.install').then(function () { say('update-progress', '已交给系统安装'); }, failed('update-progress'));
  };

  function show() {
    var r = route();
    var found = null;
    document.querySelectorAll('section').forEach(function (s) {
      var on = s.dataset.route === r;
      s.className = on ? 'shown' : '';
      if (on) found = s;
    });
    if (!found) { found = document.querySelector('section[data-route="/settings"]'); found.className = 'shown'; }
    $('title').textContent = found.dataset.title;
    say('settings-message', '');
    document.title = found.dataset.title;
    if (r.indexOf('/settings') === 0) call('settings.get').then(fill);
    if (r === '/user/signin' || r === '/user/cards') refreshAccount();
    if (r === '/settings') { showIme(); showInbox(); showWordbook(); showData(); } else call('preview.hide');
    if (r === '/settings/language') { showPacks(); call('packs.refresh'); }
    if (r === '/user/about') { showAbout(); showLicenses(); }
  }

  // --- wordbook, data summary and clear, keyboard preview, licences ---
  function item(text, label, action) {
    var li = document.createElement('li');
    li.textContent = text + ' ';
    li.appendChild(button(label, action));
    return li;
  }

  function showWordbook() {
    call('wordbook.list').then(function (words) {
      var list = $('wordbook-list');
      list.textContent = words.length ? '' : '生词本是空的';
      words.forEach(function (w) {
        list.appendChild(item(w.day + ' ' + w.zh + ' ' + w.py + ' ' + w.gloss + (w.known ? ' ✓' : ''), '朗读',
          function () { call('wordbook.speak', { text: w.gloss, lang: w.lang }); }));
      });
    });
  }

  function showData() {
    call('data.summary').then(function (d) { say('data-summary', '常用表情记录 ' + d.emojiUsage + ' 个'); }, failed('data-summary'));
  }
  $('data-clear').onclick = function () { call('data.clear').then(showData, failed('data-summary')); };

  $('preview-show').onclick = function () { call('preview.show').catch(failed('preview-message')); };
  $('preview-adjust').onclick = function () {
    call('preview.show').then(function () { return call('preview.adjust'); }).catch(failed('preview-message'));
  };
  $('preview-hide').onclick = function () { call('preview.hide'); };

  function showLicenses() {
    call('app.licenses').then(function (list) {
      var box = $('licenses');
      box.textContent = '';
      list.forEach(function (l) {
        var d = document.createElement('details');
        var s = document.createElement('summary');
        var pre = document.createElement('pre');
        s.textContent = l.name;
        pre.textContent = l.text;
        d.appendChild(s);
        d.appendChild(pre);
        box.appendChild(d);
      });
    });
  }

  window.addEventListener('hashchange', show);
  show();
})();
