/*
 * Interprets lists of named instructions on a stack of frames. A constructor takes one function's
 * list from the name-to-list map, patches its argument-loading slots, makes sure it ends in halt
 * and pushes it as the only frame. compute then dispatches each instruction by name against
 * whichever frame is on top. Most handlers pop operands from that frame's operand stack, with the
 * right operand on top and the left one below, then push a result and advance the frame's pointer;
 * jmp and jz set the pointer instead. call either pushes a new frame for a script function,
 * constructs a Java object, or invokes a Java method by reflection, and ret pops the frame and
 * hands its value to the caller. The value popped by halt is kept for GetReuslt.
 */
package com.prineno.tsm.fw.common.script;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

/**
 * Frames, globals and the result belong to one instance, but the instruction lists reached through
 * functionMap are shared with anyone holding the same map.
 */
public class AbstractMachine {

	/**
	 * Frames of active calls. Every handler reads and writes the top frame, and ret replaces an
	 * emptied stack with a one-instruction halt frame so that currentFrame still has something to
	 * peek.
	 */
	private Stack<Frame>	stack 	= new Stack<Frame>(); // 运行时栈
	
	/**
	 * Set only by a halt that finds an operand; it stays null until then.
	 */
	private Object m_Obj = null;
	 
	// 指令表
	private static String[] instructions = { "add", "and", "asn", "call",
		"div", "dup", "eq", "ge", "gt", "halt", "jmp", "jz", "ldc", "ldv",
		"le", "lt", "mul", "neq", "not", "or", "rem", "ret", "sub", "ldo" };

	/**
	 * Objects registered through AddGloabObject. call uses one as the receiver when the text
	 * before the colon in a call name matches its key.
	 */
	private	Map<String, Object> gVar = new HashMap<String, Object>(); // 存放全局变量
	
	// 函数名到指令列表的映射
	private Map<String, List<Instruction>> functionMap ;

	// 构造函数，用于加载指令
	public AbstractMachine(Map<String, List<Instruction>> functionMap) {
		// Runs the list stored under the key gVar unchanged: unlike the other constructors, this
		// one writes no argument slots and appends no halt.
		List<Instruction> insList = (List<Instruction>) functionMap.get("gVar");
		Frame mainFrame = new Frame("gVar");
		mainFrame.setInslist(insList);
		stack.push(mainFrame);
	
		this.functionMap = functionMap;
	}
 
	// 调用脚本时给入口方法传统一格式的参数
	public AbstractMachine(Map<String, List<Instruction>> functionMap, String sFuncName, Object sParam) {
		
		// The map returns the list it holds, so the set calls below overwrite that list in place,
		// and later machines built from the same map see the patched instructions. An unknown
		// function name yields null, and insList.set then throws NullPointerException.
		List<Instruction> insList = (List<Instruction>) functionMap.get(sFuncName);

		// 构造一个栈帧并压入栈中
		Frame mainFrame = new Frame(sFuncName);
		mainFrame.setInslist(insList);

		// Slot 0 becomes a rem carrying the raw object, so sParam is pushed with its own runtime
		// class instead of being parsed from text as ldc would do.
		Instruction ins = new Instruction(0, "rem", sParam);
		
		insList.set(0, ins); // 设定入撑时的参数
		
		// Only the last entry is checked. If it is not halt, one is appended so that the function
		// finishes through halt, which stores whatever operand is on top.
		Instruction lst = (Instruction) insList.get(insList.size() - 1);
		if (!lst.nam.equals("halt")) { // 如果最后一条语句不是halt，则强行添加一条
			insList.add(new Instruction(insList.size() + 1, "halt"));
		}
			
		// The frame is pushed only after its list has been fully patched.
		stack.push(mainFrame);
		
		this.functionMap = functionMap;
	}	
	
	// 调用脚本时给入口方法传2个整型参数
	public AbstractMachine(Map<String, List<Instruction>> functionMap, String sFuncName, Object sParam, Integer nGroup, Integer nType) {
		
		// The object goes to slot 0, and the two integers go as decimal text into ldc slots 2 and
		// 4; for example, nGroup 7 becomes ldc 7. Both Integer arguments must be non-null because
		// toString is called on them.
		List<Instruction> insList = (List<Instruction>) functionMap.get(sFuncName);
	
		// 构造一个栈帧并压入栈中
		Frame mainFrame = new Frame(sFuncName);
		mainFrame.setInslist(insList);
	
		Instruction ins = new Instruction(0, "rem", sParam);
	
		insList.set(0, ins); // 设定入撑时的参数
		
		ins = new Instruction(2, "ldc", nGroup.toString());
		
		insList.set(2, ins);
	
		ins = new Instruction(4, "ldc", nType.toString());
		insList.set(4, ins);
			
		Instruction lst = (Instruction) insList.get(insList.size() - 1);
		if (!lst.nam.equals("halt")) { // 如果最后一条语句不是halt，则强行添加一条
			insList.add(new Instruction(insList.size() + 1, "halt"));
		}
		
		stack.push(mainFrame);
		
		this.functionMap = functionMap;
	}	
	
	// 调用脚本时给入口方法传字符串参数
	public AbstractMachine(Map<String, List<Instruction>> functionMap, String sFuncName, String sParam) {
		
		List<Instruction> insList = (List<Instruction>) functionMap.get(sFuncName);
		
		// 构造一个栈帧并压入栈中
		Frame mainFrame = new Frame(sFuncName);
		mainFrame.setInslist(insList);
		
		// A String argument is passed as ldc text: abc becomes "abc", and ldc's STR branch removes
		// the first and last characters again. A null sParam concatenates as the text null, so the
		// script receives that four-letter string rather than null.
		String s = '"'+ sParam + '"';
		
		Instruction ins = new Instruction(0, "ldc", s);
			
		insList.set(0, ins); // 设定入撑时的参数
			
		Instruction lst = (Instruction) insList.get(insList.size() - 1);
		
		if (!lst.nam.equals("halt")) { // 如果最后一条语句不是halt，则强行添加一条
			insList.add(new Instruction(insList.size() + 1, "halt"));
		}
		
		stack.push(mainFrame);
			
		this.functionMap = functionMap;
	}

	// 调用脚本时给入口方法传2个字符串参数
	public AbstractMachine(Map<String, List<Instruction>> functionMap, String sFuncName, String sParam, String sParam2) {
		
		// Two quoted strings fill ldc slots 0 and 2; every other entry of the list keeps what was
		// already there.
		List<Instruction> insList = (List<Instruction>) functionMap.get(sFuncName);
		
		// 构造一个栈帧并压入栈中
		Frame mainFrame = new Frame(sFuncName);
		mainFrame.setInslist(insList);
		
		String s = '"'+ sParam + '"';
		String s1 = '"'+ sParam2 + '"';
		
		Instruction ins = new Instruction(0, "ldc", s);
			
		insList.set(0, ins); // 设定入撑时的参数
		ins = new Instruction(0, "ldc", s1);
		insList.set(2, ins); // 设定入撑时的参数
		
		Instruction lst = (Instruction) insList.get(insList.size() - 1);
		
		if (!lst.nam.equals("halt")) { // 如果最后一条语句不是halt，则强行添加一条
			insList.add(new Instruction(insList.size() + 1, "halt"));
		}
		
		stack.push(mainFrame);
			
		this.functionMap = functionMap;
	}
	
	// 调用脚本时给入口方法传3个字符串参数
	public AbstractMachine(Map<String, List<Instruction>> functionMap, String sFuncName, String sParam, String sParam2, String sParam3) {
		
		// Three quoted strings fill slots 0, 2 and 4, the same even-slot layout that call writes
		// when it enters a script function with three arguments.
		List<Instruction> insList = (List<Instruction>) functionMap.get(sFuncName);
		
		// 构造一个栈帧并压入栈中
		Frame mainFrame = new Frame(sFuncName);
		mainFrame.setInslist(insList);
		
		String s = '"'+ sParam + '"';
		String s1 = '"'+ sParam2 + '"';
		String s2 = '"'+ sParam3 + '"';
		
		Instruction ins = new Instruction(0, "ldc", s);
			
		insList.set(0, ins); // 设定入撑时的参数
		ins = new Instruction(0, "ldc", s1);
		insList.set(2, ins); // 设定入撑时的参数
		ins = new Instruction(0, "ldc", s2);
		insList.set(4, ins); // 设定入撑时的参数
		
		Instruction lst = (Instruction) insList.get(insList.size() - 1);
		
		if (!lst.nam.equals("halt")) { // 如果最后一条语句不是halt，则强行添加一条
			insList.add(new Instruction(insList.size() + 1, "halt"));
		}
		
		stack.push(mainFrame);
			
		this.functionMap = functionMap;
	}
	
	// 调用脚本时给入口方法传2个字符串参数和一个变长字符串参数
	public AbstractMachine(Map<String, List<Instruction>> functionMap, String sFuncName, String sParam, String sParam2, Vector<?> vct) {
		
		List<Instruction> insList = (List<Instruction>) functionMap.get(sFuncName);
		
		// 构造一个栈帧并压入栈中
		Frame mainFrame = new Frame(sFuncName);
		mainFrame.setInslist(insList);
	
		Instruction ins = null;

		String s = '"'+ sParam + '"';
		String s1 = '"'+ sParam2 + '"';
		
		ins = new Instruction(0, "ldc", s);
			
		insList.set(0, ins); // 设定入撑时的参数
		ins = new Instruction(0, "ldc", s1);
		insList.set(2, ins); // 设定入撑时的参数
		
		// The vector's elements are joined by toString with no separator, so elements 12, ab and 3
		// become 12ab3. An empty vector gives an empty string, which is passed as just the two
		// quote marks.
		String sData = "";
		for (int nItem = 0; nItem < vct.size(); nItem++) {
			sData += vct.get(nItem);
		}
		
		String s2 = '"'+ sData + '"';
		ins = new Instruction(0, "ldc", s2);
		insList.set(4, ins);
		
		Instruction lst = (Instruction) insList.get(insList.size() - 1);
		
		if (!lst.nam.equals("halt")) { // 如果最后一条语句不是halt，则强行添加一条
			insList.add(new Instruction(insList.size() + 1, "halt"));
		}
		
		stack.push(mainFrame);
			
		this.functionMap = functionMap;
	}

	// 调用脚本时给入口方法传多个个字符串参数
	public AbstractMachine(Map<String, List<Instruction>> functionMap, String sFuncName, String[] sParam) {
	
		// String i goes to slot 2*i, so three strings fill 0, 2 and 4. An empty array patches
		// nothing, and an array too long for the list makes set throw IndexOutOfBoundsException.
		List<Instruction> insList = (List<Instruction>) functionMap.get(sFuncName);
		
		// 构造一个栈帧并压入栈中
		Frame mainFrame = new Frame(sFuncName);
		mainFrame.setInslist(insList);
		
		Instruction ins;
		int nItem = 0;
		for ( String s : sParam ) { 
			s = '"'+ s + '"';
			ins = new Instruction(0, "ldc", s);
			insList.set(nItem * 2, ins); // 设定入撑时的参数
			nItem++;
		}
		
		Instruction lst = (Instruction) insList.get(insList.size() - 1);
		if (!lst.nam.equals("halt")) { // 如果最后一条语句不是halt，则强行添加一条
			insList.add(new Instruction(insList.size() + 1, "halt"));
		}

		stack.push(mainFrame);
		
		this.functionMap = functionMap;
	}
	
	/**
	 * A repeated name replaces the earlier object, as HashMap.put keeps only the last value. The
	 * object must be registered before compute reaches a call that names it.
	 */
	public void AddGloabObject(String name, Object obj){
		gVar.put(name, obj);
	}
	
	/**
	 * Returns the value from the last halt that popped an operand, or null if none has.
	 */
	public Object GetReuslt (){
		return m_Obj;
	}
	
	protected Instruction[] GetInstruction(String sParam){
		Instruction[] inst = new Instruction[2];
		
		
		
		return inst;
		
	}
	
	// 脚本解释运行方法，结果通过GetReuslt获取
	public Object compute() {
		// The loop condition is tested against whichever frame is currently on top, and call and
		// ret change that frame between iterations.
		Instruction ins = null;
		Object o = null;

		// 使用while循环执行指令
		while (currentFrame().isNotEndOfInstructions()) {
			ins = currentFrame().getInstruction(); // 获取下一条指令并执行
			// Prints every instruction name to standard output before running it, which gives a
			// trace of the whole execution.
			System.out.println(ins.getNam());
			// The switch value is the position of the name in the instruction table, so
			// case 12 is "ldc" and case 21 is "ret".
			switch (Arrays.asList(instructions).indexOf(ins.getNam())) {
			// Case numbers are positions in the instruction table. Inserting a name anywhere but
			// at the end shifts every later index, and a name missing from the table gives -1,
			// which reaches the default case.
			case 0:
				add(ins);
				break;
			case 1:
				and(ins);
				break;
			case 2:
				asn(ins);
				break;
			case 3:
				call(ins);
				break;
			case 4:
				div(ins);
				break;
			case 5:
				dup(ins);
				break;
			case 6:
				eq(ins);
				break;
			case 7:
				ge(ins);
				break;
			case 8:
				gt(ins);
				break;
			case 9:
				halt(ins);
				break;
			case 10:
				jmp(ins);
				break;
			case 11:
				jz((Instruction) ins);
				break;
			case 12:
				ldc((Instruction) ins);
				break;
			case 13:
				ldv((Instruction) ins);
				break;
			case 14:
				le(ins);
				break;
			case 15:
				lt(ins);
				break;
			case 16:
				mul(ins);
				break;
			case 17:
				neq(ins);
				break;
			case 18:
				not(ins);
				break;
			case 19:
				or(ins);
				break;
			case 20:
				rem(ins);
				break;
			case 21:
				ret(ins);
				break;
			case 22:
				sub(ins);
				break;
			case 23:
				ldo(ins);
				break;
			default:
				throw new IllegalStateException("unknown instruction: " + ins.getNam());
			}
		}
		return o;
	}

	// 返回current指向的运行时栈的栈顶元素
	private Frame currentFrame() {
		// Stack.peek throws EmptyStackException on an empty stack, which is why ret pushes a halt
		// frame after popping the last one.
		return (Frame) stack.peek();
	}

	// 从栈帧中得到局部变量的值
	private void ldv(Instruction ins) {
		ActiveOperand ao = null;
		// The name is looked up in the top frame only; neither gVar nor the caller frames are
		// searched.
		String s = ins.getOprand1(); // 获取ldv要访问的变量名

		ao = (ActiveOperand) currentFrame().getActiveOperand(s); // 从当前栈帧中获取变量的值

		if (ao == null) { // 如果获取到的变量值为空，则随机生成一个0到9之间的一个随机数
			Class<Integer> type = Integer.class;

			Random rand = new Random();
			ao = new ActiveOperand(type, rand.nextInt(10));

			// The generated number is stored under the name, so later loads of that variable in
			// this frame return the same value.
			currentFrame().putActiveOperand(s, ao);
		}

		currentFrame().pushActiveOperand(ao); // 将获取的变量的值压入栈中
		currentFrame().incIr();
	}

	// 把指令携带的对象压入栈中
	private void ldo(Instruction ins) {
		// The instruction's object is pushed tagged with its runtime class; a null obj fails at
		// getClass.
		Object s = ins.obj;

		ActiveOperand ao = new ActiveOperand(s.getClass(), s);

		currentFrame().pushActiveOperand(ao); // 将获取的变量的值压入栈中
		currentFrame().incIr();
	}
	
	// 把常量的值压入到栈中
	private void ldc(Instruction ins) {
		ActiveOperand ao = null;
		String s1 = ins.getOprand1(); // 获取预压入栈中的操作数

		// CheckType classifies the operand from its text alone, and only the INT, STR and FLOAT
		// cases build an operand here.
		CheckType check = new CheckType();
		AstValueType dataType = check.CheckTypeAst(s1);

		switch (dataType) {
			case INT:
					// For example, the text 42 becomes Integer 42, so the integer branches of
					// arithmetic and comparison apply to it.
					ao = new ActiveOperand(Integer.class, Integer.parseInt(s1));
				break;
			case STR:
				Class<String> type = String.class;
				// Removes the enclosing quotes: the text "hi" becomes hi.
				s1 = s1.substring(1, s1.length() - 1);
	
				ao = new ActiveOperand(type, s1);
				break;
			case FLOAT:
				// FLOAT constants are tagged Double.class, so arithmetic and ordering treat them
				// through the double branches.
				ao = new ActiveOperand(Double.class, Double.parseDouble(s1));
				break;
		}

		currentFrame().pushActiveOperand(ao); // 将获取的操作数压入栈中
		currentFrame().incIr();
	}

	// 标记执行指令的结束
	private Object halt(Instruction ins){
		ActiveOperand  ao;
		try {
			// On an empty operand stack the pop throws; halt then only steps over itself and
			// returns null, leaving m_Obj unchanged.
			ao = currentFrame().popActiveOperand();
		} catch (Exception e) {
			currentFrame().incIr(); //如果操作数栈为空
			return null;
		}
		// Integer.MAX_VALUE lies past every index of the list.
		currentFrame().setIr(Integer.MAX_VALUE);
		m_Obj = ao.getValue();
		return ao.getValue();
	}
	
	// 跳转指令
	private void jmp(Instruction ins) {
		// The operand is an absolute instruction index, so jmp 5 sets the pointer to 5. A
		// non-numeric target throws NumberFormatException.
		String s = ins.getOprand1(); // 获取转向的目标指令

		currentFrame().setIr(Integer.parseInt(s));
	}

	// 分支语句指令
	private void jz(Instruction ins) {
		String s = ins.getOprand1(); // 获取转向的目标指令
		// The condition must be a Boolean, such as a comparison result; any other value throws
		// ClassCastException. With false on the stack, jz 12 sets the pointer to 12.
		Boolean bRet = (Boolean) ((currentFrame().popActiveOperand()).getValue()); // 获取分支转向的条件

		if (bRet) { // 如果条件为true，则继续执行后面指令
			currentFrame().incIr();
		} else { // 如果条件为false，则跳转执行目标指令
			currentFrame().setIr(Integer.parseInt(s));
		}
	}
	
	// 函数调用指令
	private void call(Instruction ins) {
		// The pointer is advanced first. When a script call pushes a new frame, this frame
		// therefore resumes after the call once ret returns to it.
		currentFrame().incIr();
		String fun = ins.getOprand1(); // 获取调用的函数名
		// The argument count arrives as text and sizes the type and value arrays used for the
		// lookup.
		String paramNum = ins.getOprand2(); // 获取调用时的参数个数
		
		System.out.println("call : "+fun);
		
		int nParamSize = Integer.parseInt(paramNum);
		Class<?>[] para = new Class[nParamSize];
		Object[] data = new Object[nParamSize];
		ActiveOperand ao = null;
		
		// For obj:append, the method is append and the object name is obj. Without a colon,
		// indexOf gives -1, so the substring starts at 0 and keeps the whole name.
		String sFuncName = fun.substring(fun.indexOf(":") + 1);
		String sObjName = "";
		if (fun.indexOf(":") != -1) {
			sObjName = fun.substring(0, fun.indexOf(":"));
		}

		if (fun.indexOf(":") != -1) {
			Object Inst;
			Class<?> clas = null;
			// Any name containing StringUtil gets a fresh StringUtil instance as receiver and pops
			// no receiver operand. Other names use the matching registered global if there is one,
			// or else the popped operand and its recorded class.
			if (fun.indexOf("StringUtil") == -1) {
				if (!gVar.containsKey(sObjName)) { // 获取类的对象
					ao = currentFrame().popActiveOperand(); // 类的对象
					Inst = ao.getValue();
					clas = ao.getClazz();
				} else {
					// The receiver slot is still popped and discarded, so the number of operands
					// consumed is the same whether or not the object is registered.
					currentFrame().popActiveOperand(); // 类的对象
					Inst = gVar.get(sObjName);
					clas = gVar.get(sObjName).getClass();
				}
			} else {
				try {  //  如果是调用StringUtil的方法
					clas = StringUtil.class;
					Inst = StringUtil.class.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			// Arguments come off last-first and are stored from the end, so data[0] is the first
			// argument pushed; with two arguments, the top operand lands at index 1.
			for (int nItem = nParamSize; nItem >= 1; nItem--) { // 获取被调函数的参数 
				ao = currentFrame().popActiveOperand(); // 获取栈中的参数
				// For addElement the lookup uses Object parameters. For every other method the
				// operands' runtime classes must equal the declared types exactly, so a method
				// taking int is not found for an Integer operand.
				if (sFuncName.equals("addElement")) {
					para[nItem - 1] = Object.class;
				} else {
					para[nItem - 1] = (Class<?>) ao.getClazz();
				}
				data[nItem - 1] = ao.getValue();
			}
			
			// getDeclaredMethod sees only methods declared on clas itself, not inherited ones. A
			// lookup or invocation failure is printed, and the call leaves nothing on the stack.
			try {
				// 反射获取方法
				Method objMethod = clas.getDeclaredMethod(sFuncName, para);
				if (objMethod == null) {
					return;
				}

				Object oReturn = null;

				// 调用方法
				oReturn = objMethod.invoke(Inst, data);

				// Only a non-null return is pushed, so void methods and null results add no
				// operand.
				if (oReturn != null) {
					ActiveOperand ret = new ActiveOperand(oReturn.getClass(),
							(Object) oReturn);
					currentFrame().pushActiveOperand(ret);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			return;
		} else {
			// The top operand becomes the last argument here as well.
			for (int nItem = nParamSize - 1; nItem >= 0; nItem--) { // 获取被调函数的参数 
				ao = currentFrame().popActiveOperand(); // 获取栈中的参数
				para[nItem] = (Class<?>) ao.getClazz();
				data[nItem] = ao.getValue();
			}
			
			// If there is no Script instance, the call ends with its arguments already popped and
			// nothing pushed.
			Script script = Script.GetInstance();
			if (script == null) return;
			Class<?> inst = script.GetObj(fun); // 获得调用函数所在的对象
						
			if (inst == null) {   // 如果是自定义的无类函数 
				// 通过压入新的栈帧实现脚本内的函数调用
				List<Instruction> insList = functionMap.get(fun);
				
				// 初始化参数 formal parameters
				for (int nItem = nParamSize - 1; nItem >= 0; nItem--) { // 获取被调函数的参数 
					// Arguments are pushed back onto the caller's stack with the first argument on
					// top, so the loop after the frame is built can pop them again into locals.
					ao = new ActiveOperand(para[nItem], data[nItem]);
					currentFrame().pushActiveOperand(ao); // 获取栈中的参数
					
					// Argument i is also written into the callee's slot 2*i: a String as quoted
					// ldc, an Integer as ldc text, anything else as rem. For example, arguments 5
					// and x give slot 0 ldc 5 and slot 2 ldc "x".
					Integer n = nItem * 2;
					
					if (data[nItem].getClass() == String.class) {
						insList.set(n, new Instruction(n, "ldc", '"'+data[nItem].toString()+'"'));
					} else if (data[nItem].getClass() == Integer.class) {
						insList.set(n, new Instruction(n, "ldc", data[nItem].toString()));
					} else {
						insList.set(n, new Instruction(n, "rem", data[nItem]));
					}
				}

				Frame frame = new Frame(fun);
				frame.setInslist(insList);
				
				// 初始化局部变量 t0 t1等
				for (int i = Integer.parseInt(paramNum) - 1; i >= 0; i--) {
					ao = currentFrame().popActiveOperand();
					frame.putActiveOperand("t" + i, ao);
				}
				// With the callee on top, compute's next fetch comes from it.
				stack.push(frame);
				return;
			}
						
			//java调用
			try {
				Object oReturn = null;
				// getConstructor needs a public constructor whose parameter types equal the
				// operands' runtime classes. The new instance is pushed tagged with that class; on
				// failure the error is printed and nothing is pushed.
				oReturn = inst.getConstructor(para).newInstance(data);

				ao = new ActiveOperand(inst, (Object) oReturn);
				currentFrame().pushActiveOperand(ao);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 被调函数返回指令
	private void ret(Instruction ins) {
		ActiveOperand ao;

		// The return value is taken before the callee's frame is discarded, so it survives the
		// pop.
		ao = currentFrame().popActiveOperand();
			
		stack.pop(); // 退栈
		// When the entry frame itself returns, a frame holding a single halt takes its place. The
		// value is pushed onto that frame, and its halt stores the value in m_Obj.
		if (stack.size() == 0) {
			Frame frame = new Frame("result");
			List<Instruction> list = new LinkedList<Instruction>();
			list.add(new Instruction(0, "halt"));
			frame.setInslist(list);
			stack.add(frame);
		}

		// No pointer is advanced here, because call already advanced the caller's pointer.
		currentFrame().pushActiveOperand(ao); // 设置函数的返回值
	}

	// 初始化参数操作数到栈中
	private void rem(Instruction ins) {
		Object s = ins.obj;

		// Like ldo, the carried object is pushed untouched with its runtime class. This is how
		// constructors and call pass values that are neither quoted strings nor integers.
		ActiveOperand ao = new ActiveOperand(s.getClass(), s);

		currentFrame().pushActiveOperand(ao); // 将获取的变量的值压入栈中
		currentFrame().incIr();
	}

	// 加法指令
	private void add(Instruction ins) {
		// ao1 is the top operand (the right side) and ao2 the one below it (the left side).
		ActiveOperand ao1 = currentFrame().popActiveOperand();
		ActiveOperand ao2 = currentFrame().popActiveOperand();
		ActiveOperand ao = null;
		
		// 如果是整形数字相加
		if ((ao1.getClazz() == Integer.class) && (ao2.getClazz() == Integer.class)) {
			Class<Integer> type = Integer.class;
	
			 // 进行整数数的加法
			Integer i1 = (Integer) ao1.getValue();
			Integer i2 = (Integer) ao2.getValue();
			i1 = i1 + i2;
			ao = new ActiveOperand(type, i1);
		}
		
		// 如果是小数相加
		if ((ao1.getClazz() == Double.class) && (ao2.getClazz() == Double.class)) {
			Class<Double> type = Double.class;
	
			// 进行小数加法
			Double d1 = Double.parseDouble(ao1.getValue().toString());
			Double d2 = Double.parseDouble(ao2.getValue().toString());

			d1 = d1 + d2;
			ao = new ActiveOperand(type, d1);
		}
		
		// 如果是字符串相加
		if ((ao1.getClazz() == String.class) && (ao2.getClazz() == String.class)) {
			Class<String> type = String.class;
	
			// 进行字符串加法
			String s1 = String.valueOf(ao1.getValue().toString());
			String s2 = String.valueOf(ao2.getValue().toString());
			s1 = s2 + s1;
			ao = new ActiveOperand(type, s1);
		}

		currentFrame().pushActiveOperand(ao); // 将获取的结果压入栈中
		currentFrame().incIr();
	}

	// 减法指令
	private void sub(Instruction ins) {
		// The left operand is the deeper one, so pushing 7 and then 3 gives 7 - 3 = 4.
		ActiveOperand ao1 = (ActiveOperand) currentFrame()
				.popActiveOperand();
		ActiveOperand ao2 = currentFrame().popActiveOperand();
		ActiveOperand ao = null;
		
		// 如果是整形数字相减
		if ((ao1.getClazz() == Integer.class) && (ao2.getClazz() == Integer.class)) {
			Class<Integer> type = Integer.class;
	
			// 进行整数数的减法
			Integer i1 = (Integer) ao2.getValue();
			Integer i2 = (Integer) ao1.getValue();
			i1 = i1 - i2;
			ao = new ActiveOperand(type, i1);
		} else {

			// 进行小数减法
			Double d1 = Double.parseDouble(ao2.getValue().toString());
			Double d2 = Double.parseDouble(ao1.getValue().toString());
			d1 = d1 - d2;
			ao = new ActiveOperand(Double.class, d1);
		}

		currentFrame().pushActiveOperand(ao); // 将获取的结果压入栈中
		currentFrame().incIr();
	}

	// 乘法指令
	private void mul(Instruction ins) {
		// Uses the same operand order and type rule as sub: two Integers multiply as ints, any
		// other pair as doubles, so 4 and 2.5 give 10.0.
		ActiveOperand ao1 = (ActiveOperand) currentFrame()
				.popActiveOperand();
		ActiveOperand ao2 = currentFrame().popActiveOperand();
		ActiveOperand ao = null;
		
		// 如果是整形数字相乘
		if ((ao1.getClazz() == Integer.class) && (ao2.getClazz() == Integer.class)) {
			Class<Integer> type = Integer.class;
	
			// 进行整数数的乘法
			Integer i1 = (Integer) ao2.getValue();
			Integer i2 = (Integer) ao1.getValue();

			i1 = i1 * i2;
			ao = new ActiveOperand(type, i1);

		} else {
			Class<Double> type = Double.class;
	
			// 进行小数乘法
			Double d1 = Double.parseDouble(ao2.getValue().toString());
			Double d2 = Double.parseDouble(ao1.getValue().toString());
			d1 = d1 * d2;
			ao = new ActiveOperand(type, d1);
		}

		currentFrame().pushActiveOperand(ao); // 将获取的结果压入栈中
		currentFrame().incIr();
	}

	// 整数除法指令
	private void div(Instruction ins) {
		// Two Integers use Java int division, which truncates toward zero: 7 / 2 gives 3 and -7 /
		// 2 gives -3, and a zero divisor throws ArithmeticException. The double branch gives
		// Infinity or NaN instead.
		ActiveOperand ao1 = (ActiveOperand) currentFrame()
				.popActiveOperand();
		ActiveOperand ao2 = currentFrame().popActiveOperand();
		ActiveOperand ao = null;
		
		// 如果是整形数字相除
		if ((ao1.getClazz() == Integer.class) && (ao2.getClazz() == Integer.class)) {
	
			// 进行整数数的除法
			Integer i1 = (Integer) ao2.getValue();
			Integer i2 = (Integer) ao1.getValue();
			i1 = i1 / i2;
			ao = new ActiveOperand(Integer.class, i1);
		} else {

			// 进行小数除法
			Double d1 = Double.parseDouble(ao2.getValue().toString());
			Double d2 = Double.parseDouble(ao1.getValue().toString());
			d1 = d1 / d2;
			ao = new ActiveOperand(Double.class, d1);
		}

		currentFrame().pushActiveOperand(ao); // 将获取的结果压入栈中
		currentFrame().incIr();
	}

	// 大于指令
	private void gt(Instruction ins) {
		// Compares the deeper operand against the top one, so pushing 5 and then 3 gives true. A
		// mixed pair compares as doubles, so 3 against 2.5 gives true.
		ActiveOperand ao1 = (ActiveOperand) currentFrame()
				.popActiveOperand();
		ActiveOperand ao2 = currentFrame().popActiveOperand();
		ActiveOperand ao = null;
		
		// 如果是整形数字比较
		if ((ao1.getClazz() == Integer.class) && (ao2.getClazz() == Integer.class)) {
			boolean b = false;
			Integer i = (Integer) ao2.getValue();

			if (i > (Integer) ao1.getValue()) {
				b = true;
			} else {
				b = false;
			}
			Class<Boolean> type = Boolean.class;
			Boolean b1 = Boolean.valueOf(b);
			ao = new ActiveOperand(type, b1);
		} else {

			// 进行小数比较
			Double d1 = Double.parseDouble(ao2.getValue().toString());
			Double d2 = Double.parseDouble(ao1.getValue().toString());

			boolean b = false;
			if (d1 > d2) {
				b = true;
			} else {
				b = false;
			}
			Class<Boolean> type = Boolean.class;
			Boolean b1 = Boolean.valueOf(b);
			ao = new ActiveOperand(type, b1);
		}

		currentFrame().pushActiveOperand(ao); // 将获取的结果压入栈中
		currentFrame().incIr();
	}

	// 大于等于指令
	private void ge(Instruction ins) {
		// Same order and type handling as gt, with equality counting as true; 4 against 4.0
		// compares as doubles and yields true.
		ActiveOperand ao1 = (ActiveOperand) currentFrame()
				.popActiveOperand();
		ActiveOperand ao2 = currentFrame().popActiveOperand();
		ActiveOperand ao = null;
		
		// 如果是整形数字比较
		if ((ao1.getClazz() == Integer.class) && (ao2.getClazz() == Integer.class)) {
			boolean b = false;
			Integer i = (Integer) ao2.getValue();

			if (i >= (Integer) ao1.getValue()) {
				b = true;
			} else {
				b = false;
			}
			Class<Boolean> type = Boolean.class;
			Boolean b1 = Boolean.valueOf(b);
			ao = new ActiveOperand(type, b1);
		} else {

			// 进行小数比较
			Double d1 = Double.parseDouble(ao2.getValue().toString());
			Double d2 = Double.parseDouble(ao1.getValue().toString());

			boolean b = false;
			if (d1 >= d2) {
				b = true;
			} else {
				b = false;
			}
			Class<Boolean> type = Boolean.class;
			Boolean b1 = Boolean.valueOf(b);
			ao = new ActiveOperand(type, b1);
		}

		currentFrame().pushActiveOperand(ao); // 将获取的结果压入栈中
		currentFrame().incIr();
	}

	// 小于指令
	private void lt(Instruction ins) {
		// Pushing 2 and then 9 gives true. Non-Integer pairs go through parseDouble, so a String
		// that is not a number throws NumberFormatException.
		ActiveOperand ao1 = (ActiveOperand) currentFrame()
				.popActiveOperand();
		ActiveOperand ao2 = currentFrame().popActiveOperand();
		ActiveOperand ao = null;
		
		// 如果是整形数字比较
		if ((ao1.getClazz() == Integer.class) && (ao2.getClazz() == Integer.class)) {
			boolean b = false;
			Integer i = (Integer) ao2.getValue();

			if (i < (Integer) ao1.getValue()) {
				b = true;
			} else {
				b = false;
			}
			Class<Boolean> type = Boolean.class;
			Boolean b1 = Boolean.valueOf(b);
			ao = new ActiveOperand(type, b1);
		} else {

			// 进行小数比较
			Double d1 = Double.parseDouble(ao2.getValue().toString());
			Double d2 = Double.parseDouble(ao1.getValue().toString());

			boolean b = false;
			if (d1 < d2) {
				b = true;
			} else {
				b = false;
			}
			Class<Boolean> type = Boolean.class;
			Boolean b1 = Boolean.valueOf(b);
			ao = new ActiveOperand(type, b1);
		}

		currentFrame().pushActiveOperand(ao); // 将获取的结果压入栈中
		currentFrame().incIr();
	}

	// 小于等于指令
	private void le(Instruction ins) {
		// Two Integers are unboxed and compared as int values, so 128 against another Integer 128
		// gives true even when they are different objects.
		ActiveOperand ao1 = (ActiveOperand) currentFrame()
				.popActiveOperand();
		ActiveOperand ao2 = currentFrame().popActiveOperand();
		ActiveOperand ao = null;
		
		// 如果是整形数字比较
		if ((ao1.getClazz() == Integer.class) && (ao2.getClazz() == Integer.class)) {
			boolean b = false;
			Integer i = (Integer) ao2.getValue();

			if (i <= (Integer) ao1.getValue()) {
				b = true;
			} else {
				b = false;
			}
			Class<Boolean> type = Boolean.class;
			Boolean b1 = Boolean.valueOf(b);
			ao = new ActiveOperand(type, b1);
		} else {

			// 进行小数比较
			Double d1 = Double.parseDouble(ao2.getValue().toString());
			Double d2 = Double.parseDouble(ao1.getValue().toString());

			boolean b = false;
			if (d1 <= d2) {
				b = true;
			} else {
				b = false;
			}
			Class<Boolean> type = Boolean.class;
			Boolean b1 = Boolean.valueOf(b);
			ao = new ActiveOperand(type, b1);
		}

		currentFrame().pushActiveOperand(ao); // 将获取的结果压入栈中
		currentFrame().incIr();
	}

	// 相等指令
	private void eq(Instruction ins) {
		// Integers and Strings compare with equals and Doubles by primitive value; every other
		// pair, including mixed ones, compares by reference.
		ActiveOperand ao1 = (ActiveOperand) currentFrame()
				.popActiveOperand();
		ActiveOperand ao2 = currentFrame().popActiveOperand();
		ActiveOperand ao = null;

		if ((ao1.getClazz() == Integer.class) && (ao2.getClazz() == Integer.class)) {
			Class<Boolean> type = Boolean.class;
			Boolean bool = Boolean.valueOf(((Integer) ao2.getValue())
					.equals((Integer) ao1.getValue()));
			ao = new ActiveOperand(type, bool);
		} else if ((ao1.getClazz() == Double.class) && (ao2.getClazz() == Double.class)) {
			
			boolean b = true;
			// 进行小数比较
			double d1 = Double.parseDouble(ao2.getValue().toString());
			double d2 = Double.parseDouble(ao1.getValue().toString());
			if (d1 != d2) {
				b = false;
			}
			
			Class<Boolean> type = Boolean.class;
			Boolean bool = Boolean.valueOf(b);
			ao = new ActiveOperand(type, bool);	
		} else if ((ao1.getClazz() == String.class) && (ao2.getClazz() == String.class)) {
			Class<Boolean> type = Boolean.class;
			Boolean bool = Boolean.valueOf(ao2.getValue()
					.equals(ao1.getValue()));
			ao = new ActiveOperand(type, bool);
		} else {
			// Booleans made by Boolean.valueOf are the shared TRUE and FALSE objects, so they
			// match by identity, while Integer 1 and Double 1.0 never match.
			boolean b = true;
			if (ao2.getValue() != ao1.getValue()) {
				b = false;
			}

			Class<Boolean> type = Boolean.class;
			Boolean bool = Boolean.valueOf(b);
			ao = new ActiveOperand(type, bool);
		}

		currentFrame().pushActiveOperand(ao); // 将获取的结果压入栈中
		currentFrame().incIr();
	}

	// 不等于指令
	private void neq(Instruction ins) {
		// Negates eq for each type pairing, including the identity test for mixed pairs, so
		// Integer 1 against Double 1.0 gives true.
		ActiveOperand ao1 = (ActiveOperand) currentFrame()
				.popActiveOperand();
		ActiveOperand ao2 = currentFrame().popActiveOperand();
		ActiveOperand ao = null; 
		
		if ((ao1.getClazz() == Integer.class) && (ao2.getClazz() == Integer.class)) { //整形比较
			Class<Boolean> type = Boolean.class;
			Boolean bool = Boolean.valueOf(!((Integer) ao2.getValue())
					.equals((Integer) ao1.getValue()));
			ao = new ActiveOperand(type, bool);
		} else if ((ao1.getClazz() == Double.class) && (ao2.getClazz() == Double.class)) { //实数
			boolean b = false;
			// 进行小数比较
			double d1 = Double.parseDouble(ao2.getValue().toString());
			double d2 = Double.parseDouble(ao1.getValue().toString());
			if (d1 == d2) {
				b = false;
			} else {
				b  = true;
			}

			Class<Boolean> type = Boolean.class;
			Boolean bool = Boolean.valueOf(b);
			ao = new ActiveOperand(type, bool);
			
		} else if ((ao1.getClazz() == String.class) && (ao2.getClazz() == String.class)) { //字符串比较
			boolean b = false;
			if ( !ao2.getValue().equals(ao1.getValue()) ) {
				b = true;
			} else {
				b = false;
			} 
	
			Class<Boolean> type = Boolean.class;
			Boolean bool = Boolean.valueOf(b);
			ao = new ActiveOperand(type, bool);
		} else {
			boolean b = true;
			if (ao2.getValue() == ao1.getValue()) {
				b = false;
			} else {
				b = true;
			}

			Class<Boolean> type = Boolean.class;
			Boolean bool = Boolean.valueOf(b);
			ao = new ActiveOperand(type, bool);
		}

		currentFrame().pushActiveOperand(ao); // 将获取的结果压入栈中
		currentFrame().incIr();
	}

	// 与指令
	private void and(Instruction ins) {
		// Both operands are popped before && runs, so short-circuiting skips no stack work. A
		// non-Boolean value throws ClassCastException, and a null value throws
		// NullPointerException when unboxed.
		ActiveOperand ao1 = (ActiveOperand) currentFrame()
				.popActiveOperand();
		ActiveOperand ao2 = currentFrame().popActiveOperand();

		boolean b = (boolean) ((Boolean) ao2.getValue() && (Boolean) ao1
				.getValue());
		Class<Boolean> type = Boolean.class;
		Boolean b1 = Boolean.valueOf(b);
		ActiveOperand ao = new ActiveOperand(type, b1);

		currentFrame().pushActiveOperand(ao); // 将获取的结果压入栈中
		currentFrame().incIr();
	}

	// 或指令
	private void or(Instruction ins) {
		// Pops and unboxes the same way as and; false with true gives true.
		ActiveOperand ao1 = (ActiveOperand) currentFrame()
				.popActiveOperand();
		ActiveOperand ao2 = currentFrame().popActiveOperand();

		boolean b = (boolean) ((Boolean) ao2.getValue() || (Boolean) ao1
				.getValue());
		Class<Boolean> type = Boolean.class;
		Boolean b1 = Boolean.valueOf(b);
		ActiveOperand ao = new ActiveOperand(type, b1);

		currentFrame().pushActiveOperand(ao); // 将获取的结果压入栈中
		currentFrame().incIr();
	}

	// 非指令
	private void not(Instruction ins) {
		// Replaces the single Boolean on top with its negation, leaving the stack depth unchanged.
		ActiveOperand ao1 = (ActiveOperand) currentFrame()
				.popActiveOperand();

		boolean b = !(boolean) (Boolean) ao1.getValue();
		Class<Boolean> type = Boolean.class;
		Boolean b1 = Boolean.valueOf(b);
		ActiveOperand ao = new ActiveOperand(type, b1);

		currentFrame().pushActiveOperand(ao); // 将获取的结果压入栈中
		currentFrame().incIr();
	}

	// 赋值指令
	private void asn(Instruction ins) {
		// The value is bound in the top frame, where a later ldv of the same name finds it. It is
		// not left on the stack, so a script that still needs it must dup first.
		String s = ins.getOprand1();
		ActiveOperand ao = (ActiveOperand) currentFrame().popActiveOperand();
		
		currentFrame().putActiveOperand(s, ao);
		currentFrame().incIr();
		
		if (stack.size() == 0) { 
			Frame frame = new Frame("result");
			List<Instruction> list = new LinkedList<Instruction>();
			list.add(new Instruction(0, "halt"));
			frame.setInslist(list);
			stack.add(frame);
		}
	}

	// 复制一份栈顶操作数到栈中
	private void dup(Instruction ins) {
		// Pushes the operand returned by peek a second time without building a new ActiveOperand.
		ActiveOperand ao = currentFrame().peekActiveOperand();
		currentFrame().pushActiveOperand(ao);
		currentFrame().incIr();
	}
}
